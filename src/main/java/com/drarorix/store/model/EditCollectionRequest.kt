/*
 * Request body for editing a collection; unlike the response image, this Image carries only src.
 */
package com.drarorix.store.model

data class EditCollectionRequest(
    val catalog_ids: List<String>,
    val id: String,
    val image: Image,
    val influencer_id: String,
    val name: String,
    val status: String
) {
    data class Image(
        val src: String
    )
}
