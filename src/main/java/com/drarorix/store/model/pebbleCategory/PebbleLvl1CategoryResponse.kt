/*
 * Serializable response holding a nullable list of this package's top-level Payload entries, with
 * a success flag and optional error text.
 */
package com.drarorix.store.model.pebbleCategory

import java.io.Serializable

data class PebbleLvl1CategoryResponse(
    val payload: List<Payload>?,
    val success: Boolean,
    val error: String?,
):Serializable {

    /**
     * Image source and dimensions attached to each Payload entry.
     */
    data class Thumbnail(
        val height: Int,
        val src: String,
        val width: Int
    ): Serializable
}
