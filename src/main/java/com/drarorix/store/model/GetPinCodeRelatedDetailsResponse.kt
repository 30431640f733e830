package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

/**
 * One element of the pin-code lookup's top-level JSON array.
 */
data class GetPinCodeRelatedDetailsResponse(
    @SerializedName("Status")
    val status: String?,
    @SerializedName("PostOffice")
    val postOffice: List<PostOffice>?
) {
    data class PostOffice(
        @SerializedName("District")
        val district: String?,
        @SerializedName("State")
        val state: String?
    )
}
