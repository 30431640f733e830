/*
 * Holds one address as immutable values, grouping state, country and contact number into nested
 * types. Every nested type is also Serializable, so the whole request can pass through Java
 * serialization.
 */
package com.drarorix.store.model.address

import java.io.Serializable

data class SetAddressRequest(
    val id: String,
    val address_id: String,
    val display_name: String,
    val line1: String,
    val line2: String,
    val district: String,
    val city: String,
    val state: State,
    val postal_code: String,
    val country: Country,
    val plain_address: String,
    val is_billing_address: Boolean,
    val is_default_address: Boolean,
    val is_shipping_address: Boolean,
    val contact_number: ContactNumber
): Serializable {
    /**
     * State and Country have the same two fields but stay separate types, so one cannot be passed
     * where the other is expected.
     */
    data class State(
        val iso_code: String,
        val name: String
    ): Serializable
    data class Country(
        val iso_code: String,
        val name: String
    ) : Serializable
    data class ContactNumber(
        val number: String,
        val prefix: String
    ) : Serializable
}
