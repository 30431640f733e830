/*
 * Holds an update result: a success flag, optional error text and a payload kept as an untyped
 * org.json JSONObject.
 */
package com.drarorix.store.model.influencerInfo

import org.json.JSONObject

data class UpdateInfluencerResponse(
    val success: Boolean,
    val payload: JSONObject?,
    val error: String?
)
