/*
 * Request body that pairs a phone number with an OTP string.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class ConfirmOtpRequest(
    @SerializedName("phone_no") var phone_no: PhoneNo?,
    @SerializedName("otp") var otp: String?
)
