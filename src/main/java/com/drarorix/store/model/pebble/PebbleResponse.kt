/*
 * Gson reply wrapper: a nullable payload list, a success flag and an optional error.
 */
package com.drarorix.store.model.pebble

import com.google.gson.annotations.SerializedName

data class PebbleResponse(

    @SerializedName("payload") val payload: List<Payload>?,
    @SerializedName("success") val success: Boolean,
    val error: String?

)
