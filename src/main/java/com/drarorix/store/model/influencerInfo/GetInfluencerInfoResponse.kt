/*
 * Models the response for a single influencer's profile: a success flag plus a nullable Payload
 * with bio, follower count, external links, timestamps and two sized images.
 */
package com.drarorix.store.model.influencerInfo

import com.drarorix.store.model.creatorProfile.ApplyForCreatorRequest

data class GetInfluencerInfoResponse(
    val payload: Payload?,
    val success: Boolean
) {
    /**
     * Only is_followed_by_user and social_account can be null here; social_account reuses
     * ApplyForCreatorRequest.SocialAccount instead of a type declared in this class.
     */
    data class Payload(
        val bio: String,
        val cover_img: CoverImg,
        val created_at: String,
        val external_links: List<String>,
        val followers_count: Int,
        val id: String,
        val is_followed_by_user: Boolean?,
        val name: String,
        val username: String,
        val profile_image: ProfileImage,
        val updated_at: String,
        val social_account: ApplyForCreatorRequest.SocialAccount?
    )

    data class CoverImg(
        val height: Int,
        val src: String,
        val width: Int
    )

    data class ProfileImage(
        val height: Int,
        val src: String,
        val width: Int
    )
}
