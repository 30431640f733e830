/*
 * Holds an address lookup result: a success flag and a nullable list of address entries, each
 * nesting contact number, country and state records. Only the nested records implement
 * Serializable, so a single entry can be serialized while the outer response cannot.
 */
package com.drarorix.store.model.address

import java.io.Serializable

data class GetAddressResponse(
    val payload: List<Payload>?,
    val success: Boolean
) {
    data class Payload(
        val city: String,
        val contact_number: ContactNumber,
        val country: Country,
        val display_name: String,
        val district: String,
        val id: String,
        val is_billing_address: Boolean,
        val is_default_address: Boolean,
        val is_shipping_address: Boolean,
        val line1: String,
        val line2: String?,
        val plain_address: String,
        val postal_code: String,
        val state: State
    ): Serializable

    data class ContactNumber(
        val number: String,
        val prefix: String
    ): Serializable

    data class Country(
        val iso_code: String,
        val name: String
    ): Serializable

    data class State(
        val iso_code: String,
        val name: String
    ): Serializable
}
