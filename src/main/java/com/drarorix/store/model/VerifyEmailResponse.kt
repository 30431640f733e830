/*
 * Verification reply whose optional payload reports email_verified and carries a token.
 */
package com.drarorix.store.model

data class VerifyEmailResponse(
    val success: Boolean = false,
    val payload: Payload? = null,
    val error: String,
) {
    data class Payload(
        val email_verified: Boolean,
        val token: String
    )
}
