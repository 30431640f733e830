/*
 * Describes a request body of a user id, one Address and a list of Items; every class is
 * Serializable, so the body serializes as one object graph.
 */
package com.drarorix.store.model.cod

import java.io.Serializable
import java.util.ArrayList

data class ExpressCheckoutEligibilityBody(
    val user_id: String?,
    val address: Address,
    val items: ArrayList<Item>
): Serializable {
    /**
     * Every field is nullable, so an address may be sent with any part left empty.
     */
    data class Address(
        val id:String?,
        val display_name: String?,
        val phone_no:PhoneNo?,
        val line1: String?,
        val district: String?,
        val city: String?,
        val state: State?,
        val postal_code: String?,
        val plain_address: String?,
    ): Serializable

    data class PhoneNo(
        val prefix: String?,
        val number: String?
    ) : Serializable

    data class State(
        val iso_code: String?,
        val name: String?
    ) : Serializable

    data class Item(
        val catalog_id: String?,
        val variant_id: String?,
        val quantity: Int?
    ): Serializable
}
