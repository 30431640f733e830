/*
 * Carries a collection's name, influencer id, image source and an optional list of catalog ids.
 */
package com.drarorix.store.model

data class PostCollectionBody(
    val name: String,
    val influencer_id: String,
    val image: ProfileImage,
    val catalog_ids: List<String>?
) {
    data class ProfileImage(
        val src: String
    )
}
