/*
 * Email sign-in body; Gson writes the keys "email" and "password".
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class SignInEmailRequest(
    @SerializedName("email")
    var email: String?,
    @SerializedName("password")
    var password: String?
)
