/*
 * Express checkout result: a success flag and a nullable payload with order_id, razorpay_id, an
 * Int amount and an optional go_kwik.
 */
package com.drarorix.store.model

data class ExpressCheckoutResponse(
    val success: Boolean,
    val payload: Payload?
) {
    data class Payload(
        val order_id: String,
        val razorpay_id: String,
        val amount: Int,
        val go_kwik: String?
    )
}
