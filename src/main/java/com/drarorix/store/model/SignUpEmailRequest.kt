/*
 * Email sign-up body holding type, email, password and confirm_password, each nullable and named
 * for JSON by SerializedName.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class SignUpEmailRequest(
    @SerializedName("type")
     var type: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("password")
    var password: String?,
    @SerializedName("confirm_password")
    var confirm_password: String?
)
