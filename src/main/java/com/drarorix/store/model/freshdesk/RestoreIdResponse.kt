/*
 * Holds a success flag and a nullable restore id payload; it is Serializable, like its payload.
 */
package com.drarorix.store.model.freshdesk

import java.io.Serializable

data class RestoreIdResponse(
    val success: Boolean,
    val payload: RestoreIdPayload?
): Serializable
