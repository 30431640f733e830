/*
 * Response model for a list of review stories, each payload nesting story, media and user details;
 * every nested class implements Serializable so whole payload objects can be Java-serialized.
 */
package com.drarorix.store.model.reviewStory

import java.io.Serializable

/**
 * payload is nullable, so callers must handle a null list as well as an empty one.
 */
data class GetReviewStoryResponse(
    val payload: List<Payload>?,
    val success: Boolean
) {
    /**
     * isViewed is the only mutable field and defaults to false; since it belongs to the data class
     * constructor, toggling it changes equals and hashCode.
     */
    data class Payload(
        val created_at: String,
        val id: String,
        val rating: Int,
        val story_info: StoryInfo,
        val updated_at: String,
        val user_info: UserInfo,
        var isViewed: Boolean = false
    ): Serializable

    data class StoryInfo(
        val id: String,
        val media_info: MediaInfo,
        val media_type: String
    ): Serializable

    data class UserInfo(
        val full_name: String,
        val id: String,
        val profile_image: ProfileImage
    ): Serializable

    data class MediaInfo(
        val dimensions: Dimensions,
        val duration: Double,
        val hls_playback_url: String
    ): Serializable

    data class Dimensions(
        val height: Int,
        val width: Int
    ): Serializable
    data class ProfileImage(
        val src: String
    ): Serializable

}
