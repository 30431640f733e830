/*
 * Holds the reply to adding an address: a success flag plus an optional payload describing the
 * saved address, with nested types for its phone number and state.
 */
package com.drarorix.store.model.address

/**
 * Payload is nullable, and nothing here ties it to success, so readers must handle a missing
 * payload even when success is true.
 */
data class AddAddressResponse(
    val payload : Payload?,
    val success: Boolean
){
    data class Payload(
            val id : String,
            val display_name: String,
            val phone_no: ContactNumber,
            val line1: String,
            val line2: String,
            val district: String,
            val city: String,
            val state: State,
            val postal_code: String,
            val plain_address: String
    )

    data class ContactNumber(
            val number : String,
            val prefix : String
    )

    data class State(
            val iso_code: String,
            val name: String
    )

    data class Country(
            val iso_code: String,
            val name: String
    )
}
