/*
 * Reply to a user-detail upload: success defaults to false and the payload defaults to null.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class UserDetailUploadedResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("payload")
    val payload: PayloadUDU? = null,
    var error: String
)
