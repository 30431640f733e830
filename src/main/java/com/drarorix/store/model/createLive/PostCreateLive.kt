/*
 * Models the request for creating a live session: name, schedule time, influencer and catalog id
 * lists, and two images.
 */
package com.drarorix.store.model.createLive

import java.io.Serializable

data class PostCreateLive(

    val name : String,
    val featured_image : FeaturedImage,
    val stream_end_image : FeaturedImage,
    val scheduled_at: String,
    val influencer_ids : List<String>,
    val catalog_ids : List<String>
) {

    /**
     * Implements java.io.Serializable.
     */
    data class FeaturedImage(
        val src : String
    ): Serializable
}
