/*
 * Typed holder for a success flag plus first-level category entries, each with an id, a name and a
 * thumbnail.
 */
package com.drarorix.store.model

data class GetCategoryLvl1Response(
    val payload: List<Payload>,
    val success: Boolean
) {
    data class Payload(
        val id: String,
        val name: String,
        val thumbnail: Thumbnail
    )

    data class Thumbnail(
        val height: Int,
        val src: String,
        val width: Int
    )
}
