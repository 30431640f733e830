/*
 * Kotlin data classes for a customer-details result: a success flag and an optional payload with
 * follow counts and lists, a profile image and nested user info with a phone number.
 */
package com.drarorix.store.model.CustomerDetails

import java.util.ArrayList

/**
 * The payload is nullable, so callers must check it before reading any customer field.
 */
data class CustomerDetails(
    val payload: Payload?,
    val success : Boolean
)
{
    /**
     * Only the two following lists are var, so they alone can be reassigned after construction.
     */
    data class Payload(
        val brand_follow_count : Int,
        var brand_following : ArrayList<String>,
        val cart_id : String,
        val dob : String,
        val full_name : String,
        val gender: String,
        val id : String,
        val influencer_follow_count : Int,
        var influencer_following : ArrayList< String>,
        val profile_image : ProfileImage,
        val user_id : String,
        val user_info : UserInfo
    )

    data class ProfileImage(
        val height : Int,
        val src : String,
        val width : Int
    )

    /**
     * profile_image here is typed Any, unlike the typed ProfileImage on Payload.
     */
    data class UserInfo(
        val customer_id : String,
        val email : String,
        val email_verified : Boolean,
        val email_verified_at : String,
        val full_name : String,
        val id  : String,
        val phone_no : PhoneNo,
        val phone_verified : Boolean,
        val phone_verified_at : String,
        val profile_image: Any,
        val role : String,
        val type : String,
        val username : String
    )

    data class PhoneNo(
        val number : String,
        val prefix : String
    )
}
