/*
 * Reply to processing a Paytm transaction: a success flag plus an optional string payload.
 */
package com.drarorix.store.model

data class ProcessPaytmTxnResponse(
    val success: Boolean,
    val payload: String?
)
