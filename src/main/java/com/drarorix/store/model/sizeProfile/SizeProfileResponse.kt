/*
 * Models a size profile reply: a success flag and a payload that may be null.
 */
package com.drarorix.store.model.sizeProfile

import com.google.gson.JsonObject
import java.io.Serializable

data class SizeProfileResponse(
    val payload: Payload?,
    val success: Boolean
): Serializable {
    /**
     * Specs stay as raw Gson JsonObject values, read by key rather than by typed fields.
     */
    data class Payload(
        val id: String,
        val image: Image,
        val name: String,
        val specs: List<JsonObject>
    ): Serializable

    data class Image(
        val height: Int,
        val src: String,
        val width: Int
    ): Serializable
}
