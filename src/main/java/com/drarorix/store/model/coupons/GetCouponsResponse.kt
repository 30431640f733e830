/*
 * Models a coupon-list reply: a success flag, a nullable error and a nullable list of coupons,
 * each with nested logo, applicability and money types.
 */
package com.drarorix.store.model.coupons

data class GetCouponsResponse(
    val payload: List<Payload>?,
    val success: Boolean,
    val error:String?
) {
    /**
     * active, errorMessage and savings are var; active defaults to false and savings to 0, while
     * errorMessage must be passed.
     */
    data class Payload(
        val applicable_on: ApplicableOn,
        val code: String,
        val description: String,
        val id: String,
        val min_purchase_value: MinPurchaseValue,
        val max_discount: MinPurchaseValue,
        val status: String,
        val title: String,
        val type: String,
        val valid_after: String,
        val valid_before: String,
        val value: Int,
        val logo: Logo?,
        var active:Boolean = false,
        var errorMessage:String?,
        var savings : Int = 0
    )

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )

    data class ApplicableOn(
        val name: String,
        val ids: List<String>
    )

    /**
     * Shared by min_purchase_value and max_discount.
     */
    data class MinPurchaseValue(
        val iso: String,
        val value: Int
    )
}
