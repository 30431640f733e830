/*
 * Checkout result: a nullable payload with amount, order id and razorpay id, plus success and a
 * nullable error.
 */
package com.drarorix.store.model

data class CartCheckoutResponse(
    val payload: Payload?,
    val success: Boolean,
    val error:String?,
    ) {

    data class Payload(

        val amount: Int,
        val order_id: String,
        val razorpay_id: String
    )
}
