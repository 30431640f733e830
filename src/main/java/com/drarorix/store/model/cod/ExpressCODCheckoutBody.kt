/*
 * Groups checkout data (user, source, address, items, is_cod flag, optional coupon) into nested
 * data classes, each Serializable so the whole object graph can be serialized together.
 */
package com.drarorix.store.model.cod

import java.io.Serializable
import java.util.ArrayList

data class ExpressCODCheckoutBody(
    val user_id: String,
    val source: String,
    val source_id: String,
    val address: Address,
    val items: ArrayList<Item>,
    val is_cod: Boolean,
    val request_id: String,
    val coupon: String?
): Serializable{
    /**
     * Embeds PhoneNo and State, which must stay Serializable or serializing the address fails.
     */
    data class Address(
        val id : String,
        val display_name: String,
        val phone_no: PhoneNo,
        val line1: String,
        val district: String,
        val city: String,
        val state: State,
        val postal_code: String,
        val plain_address: String,
    ): Serializable

    data class PhoneNo(
        val prefix: String,
        val number: String,
    ): Serializable

    data class State(
        val name: String,
    ): Serializable

    /**
     * Every field is nullable, so an item can lack an id or quantity.
     */
    data class Item(
        val catalog_id: String?,
        val variant_id: String?,
        val quantity: Int?
    ): Serializable
}
