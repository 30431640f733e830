/*
 * Request body for email verification, pairing the email with its code; both fields are nullable.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class VerifyEmail(
    @SerializedName("email")
    var email: String?,
    @SerializedName("verification_code")
    var verification_code: String?,
)
