/*
 * Immutable data holders for an express checkout request: a delivery address, the items to buy,
 * the user id and an optional coupon. Only the nested PhoneNo and State implement Serializable;
 * the outer request, Address and Item do not.
 */
package com.drarorix.store.model

import java.io.Serializable

data class ExpressCheckoutRequest(
    val address: Address,
    val items: List<Item>,
    val user_id: String,
    val coupon: String?
) {
    data class Address(
        val city: String,
        val display_name: String,
        val district: String,
        val id: String,
        val line1: String,
        val line2: String?,
        val phone_no: PhoneNo,
        val plain_address: String,
        val postal_code: String,
        val state: State
    )

    data class Item(
        val catalog_id: String,
        val quantity: Int,
        val variant_id: String,

        val source: AddToCartRequestBody.Source?
    )

    data class PhoneNo(
        val number: String,
        val prefix: String
    ): Serializable

    data class State(
        val iso_code: String,
        val name: String
    ): Serializable
}
