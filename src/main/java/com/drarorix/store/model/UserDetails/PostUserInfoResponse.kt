/*
 * Models the reply to posting user info: a success flag and an optional payload carrying a token
 * plus profile data with nested influencer, phone and image records.
 */
package com.drarorix.store.model.UserDetails

/**
 * payload defaults to null, so readers must check it before reaching data or token.
 */
data class PostUserInfoResponse(
    val payload: Payload? = null,
    val success: Boolean
) {
    data class Payload(
        val data: Data,
        val token: String
    )

    data class Data(
        val cart_id: String,
        val created_via: String,
        val customer_id: String,
        val dob: String,
        val email: String,
        val full_name: String,
        val gender: String,
        val id: String,
        val influencer_info: InfluencerInfo,
        val phone_no: PhoneNo,
        val phone_verified: Boolean,
        val profile_image: ProfileImageX,
        val role: String,
        val type: String
    )

    data class InfluencerInfo(
        val _id: String,
        val name: String,
        val profile_image: ProfileImage
    )

    data class PhoneNo(
        val number: String,
        val prefix: String
    )

    data class ProfileImageX(
        val height: Int,
        val src: String,
        val width: Int
    )


    /**
     * Same fields as ProfileImageX yet a separate type, so values don't interchange.
     */
    data class ProfileImage(
        val height: Int,
        val src: String,
        val width: Int
    )
}
