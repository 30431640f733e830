/*
 * Upload result holding a success flag, an optional id-and-token payload and an optional error.
 */
package com.drarorix.store.model.uploadPebble

data class UploadPebbleResponse(
    val success: Boolean,
    val payload: Payload?,
    val error: String?
) {
    data class Payload(
        val id: String,
        val token: String
    )
}
