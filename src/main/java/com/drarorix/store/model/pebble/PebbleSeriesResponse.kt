/*
 * Wraps a series reply: each Series refers to its pebbles both by id list and by full Payload
 * records.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class PebbleSeriesResponse(

    val success: Boolean,
    val payload: List<Series>?,
    val error: String?

) : Serializable {
    /**
     * All fields are nullable; pebble_ids is a mutable ArrayList.
     */
    data class Series(

        val id: String?,
        val name: String?,
        val thumbnail: Logo?,
        val pebble_ids: ArrayList<String>?,
        val pebble_info: List<Payload>?,
        val is_active: Boolean?,
        val created_at: String?,
        val updated_at: String?

    ) : Serializable
}
