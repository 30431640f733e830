/*
 * Request body: a named group of catalog ids with an image and a draft flag.
 */
package com.drarorix.store.ui.activities.collections

data class MoveToDraftBody(
    val catalog_ids: List<String>,
    val image: Image,
    val influencer_id: String,
    val is_draft: Boolean,
    val name: String
) {
    data class Image(
        val src: String
    )
}
