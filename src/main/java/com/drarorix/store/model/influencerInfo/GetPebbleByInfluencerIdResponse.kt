/*
 * Wraps a nullable list of pebble Payload items with a success flag and optional error text.
 */
package com.drarorix.store.model.influencerInfo

import com.drarorix.store.model.pebble.Payload

data class GetPebbleByInfluencerIdResponse(
    val payload: List<Payload>?,
    val success: Boolean,
    val error: String?
)
