/*
 * Carries the fields for adding an address to a user, with nested value types grouping the phone
 * number, country and state. Three separate boolean flags mark whether the address serves billing,
 * shipping or as the default.
 */
package com.drarorix.store.model.address

data class AddAddressRequest(

    val city: String,

    val contact_number: ContactNumber,

    val country: Country,

    val display_name: String,

    val district: String,

    val is_billing_address: Boolean,

    val is_default_address: Boolean,

    val is_shipping_address: Boolean,

    val line1: String,

    val line2: String,

    val postal_code: String,

    val state: State,

    val user_id: String

){
    /**
     * Keeps the phone prefix apart from the number itself.
     */
    data class ContactNumber(

        val number: String,

        val prefix: String

    )

    /**
     * Country and State have the same shape, an ISO code plus a name, but stay separate types.
     */
    data class Country(

        val iso_code: String,

        val name: String

    )

    data class State(

        val iso_code: String,

        val name: String

    )
}
