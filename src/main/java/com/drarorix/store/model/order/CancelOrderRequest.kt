/*
 * Serializable request naming the order item to cancel and the cancellation reason.
 */
package com.drarorix.store.model.order

import java.io.Serializable

data class CancelOrderRequest(
    val item_id: String,
    val reason: String
) : Serializable
