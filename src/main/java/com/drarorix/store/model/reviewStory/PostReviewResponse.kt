/*
 * Carries the result of posting a review: a success flag, a nullable error and a nullable Payload
 * holding id and upload_url.
 */
package com.drarorix.store.model.reviewStory

data class PostReviewResponse(
    val payload: Payload?,
    val success: Boolean,
    val error: String?
){
    data class Payload(
        val id: String,
        val upload_url: String,
    )
}
