/*
 * Carries comment text, author name and image, user id, live id and arn.
 */
package com.drarorix.store.model

data class PostCommentRequest(
    val arn: String,
    val description: String,
    val live_id: String,
    val name: String,
    val profile_image: ProfileImage,
    val user_id: String
) {
    /**
     * Kept apart from PostCollectionBody.ProfileImage, whose src cannot be null.
     */
    data class ProfileImage(
        val src: String?  // Allow null src
    )
}
