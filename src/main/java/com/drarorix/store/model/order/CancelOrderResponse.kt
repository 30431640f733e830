/*
 * Serializable cancellation reply with a success flag and a boolean payload.
 */
package com.drarorix.store.model.order

import java.io.Serializable

data class CancelOrderResponse(
    val success: Boolean,
    val payload: Boolean
) : Serializable
