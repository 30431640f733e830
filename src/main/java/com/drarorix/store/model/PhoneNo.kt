/*
 * Splits a phone number into a prefix and a reassignable number, both nullable.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class PhoneNo(
    @SerializedName("prefix")
    val prefix: String?,
    @SerializedName("number")
    var number: String?
)
