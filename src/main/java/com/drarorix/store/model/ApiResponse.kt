/*
 * success defaults to false and payload to null; error is nullable but has no default.
 */
package com.drarorix.store.model

data class ApiResponse(
    val success: Boolean = false,
    val payload: Boolean? = null,
    val error: String?
)
