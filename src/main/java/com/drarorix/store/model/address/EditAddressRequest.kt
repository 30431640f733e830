/*
 * Holds, as an immutable value, everything needed to edit one user's stored address: address
 * lines, region, postal code, billing, shipping and default flags, and a contact number, with
 * nested types grouping the structured parts.
 */
package com.drarorix.store.model.address

data class EditAddressRequest(
    val user_id: String,
    val address_id: String,
    val display_name: String,
    val line1: String,
    val line2: String,
    val district: String,
    val city: String,
    val state: State,
    val postal_code: String,
    val country: Country,
    val is_billing_address: Boolean,
    val is_default_address: Boolean,
    val is_shipping_address: Boolean,
    val contact_number: ContactNumber
) {
    /**
     * State and country each pair an ISO code with a display name, and the contact number keeps
     * its prefix separate from the number.
     */
    data class State(val iso_code: String, val name: String)
    data class Country(val iso_code: String, val name: String)
    data class ContactNumber(val number: String, val prefix: String)
}
