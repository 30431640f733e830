/*
 * Social sign-in body; Gson maps each nullable property to the JSON key named in its
 * SerializedName annotation.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class SignInSocialRequest(
    @SerializedName("type")
     var type: String?,
    @SerializedName("full_name")
    var full_name: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("profile_image")
    var profile_image: ProfileImage?
)
