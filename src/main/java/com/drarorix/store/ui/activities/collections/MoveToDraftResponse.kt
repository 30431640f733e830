/*
 * Reply to a MoveToDraftBody request; the saved group comes back in payload, which may be null.
 */
package com.drarorix.store.ui.activities.collections

data class MoveToDraftResponse(
    val payload: Payload?,
    val success: Boolean
) {
    data class Payload(
        val catalog_ids: List<String>,
        val created_at: String,
        val id: String,
        val image: Image,
        val influencer_id: String,
        val name: String,
        val order: Int,
        val slug: String,
        val status: String,
        val updated_at: String
    )

    /**
     * Unlike the request's Image, this one also carries width and height next to src.
     */
    data class Image(
        val height: Int,
        val src: String,
        val width: Int
    )
}
