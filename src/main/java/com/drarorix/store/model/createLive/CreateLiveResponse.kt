/*
 * Models the reply to creating a live session: a success flag, a nullable error string and a
 * nullable payload describing the created session.
 */
package com.drarorix.store.model.createLive

data class CreateLiveResponse(

    val success : Boolean,
    val payload: Payload?,
    val error : String?

) {

    /**
     * Both image fields reuse PostCreateLive.FeaturedImage, so changing that type also changes
     * this reply.
     */
    data class Payload(
        val id : String,
        val name : String,
        val slug : String,
        val influencer_ids : List<String>,
        val scheduled_at: String,
        val catalog_ids : List<String>,
        val featured_image : PostCreateLive.FeaturedImage,
        val stream_end_image : PostCreateLive.FeaturedImage,
        val created_at: String
        )

}
