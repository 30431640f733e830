/*
 * Parsed reply to a comment post, with success and payload flags, a request id and a nested error
 * object whose fields stay null when absent.
 */
package com.drarorix.store.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostCommentResponseBody(
    @field:SerializedName(value = "success")
    val success: Boolean,

    @field:SerializedName(value = "payload")
    val payload: Boolean,

    @field:SerializedName(value = "error")
    val error: Error,

    @field:SerializedName(value = "request_id")
    val requestId: String
) {
    class Error{
        @SerializedName("field")
        @Expose
        var field: String? = null

        @SerializedName("message")
        @Expose
        var message: String? = null

        @SerializedName("type")
        @Expose
        var type: String? = null
    }
}
