/*
 * Pairs a success flag with a nullable list of notifications and a nullable error string.
 */
package com.drarorix.store.model

data class NotificationResponse(
    val success: Boolean,
    val payload: List<NotificationPayload>?,
    val error: String?
)
