/*
 * Holds second-level categories; each entry's image sits under featured_image rather than
 * thumbnail.
 */
package com.drarorix.store.model

data class GetCategoryLvl2Response(
    val payload: List<Payload>?,
    val success: Boolean
) {
    data class Payload(
        val featured_image: FeaturedImage,
        val id: String,
        val name: String
    )

    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    )
}
