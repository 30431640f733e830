/*
 * Models the selected-coupon reply: a success flag plus a nullable payload carrying the coupon's
 * id, user id and value.
 */
package com.drarorix.store.model.coupons

class SelectedCouponDetailResponse (

    val success: Boolean,
    val payload: Payload?


){
    data class Payload(


        val id: String,
        val user_id: String,
        val coupon_value: CouponValue
    )

    data class CouponValue(


        val iso: String,
        val value: Int
    )
}
