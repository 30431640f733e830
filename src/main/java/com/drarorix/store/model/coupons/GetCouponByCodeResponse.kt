/*
 * Pairs a success flag and optional error with a reused GetCouponsResponse payload.
 */
package com.drarorix.store.model.coupons

data class GetCouponByCodeResponse(
    val success:Boolean,
    val payload:GetCouponsResponse.Payload?,
    val error:String?
)
