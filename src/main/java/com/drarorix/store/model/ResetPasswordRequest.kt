/*
 * Password-reset body with email, new password, its confirmation and OTP; every field is a
 * nullable var, so it can be filled in after construction.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    @field:SerializedName(value = "email")
    var email: String?,

    @field:SerializedName(value = "password")
    var password: String?,

    @field:SerializedName(value = "confirm_password")
    var confirm_password:String?,

    @field:SerializedName(value = "otp")
    var otp:String?
)
