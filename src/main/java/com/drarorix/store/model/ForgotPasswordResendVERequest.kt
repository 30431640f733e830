/*
 * Request body with one nullable, mutable email, which Gson maps to the JSON key "email".
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class ForgotPasswordResendVERequest(
    @SerializedName("email")
    var email: String?
)
