/*
 * Holds a user's profile fields, including a nested ProfileImage, with no serialization
 * annotations.
 */
package com.drarorix.store.model

data class User(
    val dob: String,
    val full_name: String,
    val gender: String,
    val email: String,
    val id: String,
    val profile_image: ProfileImage,
    val user_id: String
)
