/*
 * Describes an image-upload reply: a success flag, an optional payload carrying the uploaded url,
 * and an error string.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

class UploadImageResponse(
    @SerializedName("success")
    var success: Boolean = false,
    @SerializedName("payload")
    var responsePayload: ResponsePayload? = null,
    var error: String,
) {
    class ResponsePayload {
        /**
         * Because url is lateinit, reading it before it has been set throws.
         */
        @SerializedName("url")
        lateinit var url: String
    }
}
