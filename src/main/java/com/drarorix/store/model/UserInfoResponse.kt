/*
 * Wraps a user-info reply where either the payload or the error may be null.
 */
package com.drarorix.store.model

data class UserInfoResponse(
    val payload: Payload? = null,
    val error: String?
)
