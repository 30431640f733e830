/*
 * Wraps a category reply: a success flag, a nullable error string, and a nullable HashMap of
 * payloads keyed by string.
 */
package com.drarorix.store.model.uploadPebble

import java.util.HashMap

data class PebbleCategoryResponse(
    val success: Boolean,
    val payload: HashMap<String, Payload>?,
    val error: String?
) {
    /**
     * ancestors_id and parent_id may be null, unlike id and name.
     */
    data class Payload(
        val ancestors_id: List<String>?,
        val id: String,
        val name: String,
        val parent_id: String?,
        val thumbnail: Thumbnail
    )

    data class Thumbnail(
        val height: Int,
        val src: String,
        val width: Int
    )
}
