package com.drarorix.store.util

/**
 * Keys in the "auth_token_production" preferences.
 */
object Constants {
    const val currentAddressString = "current_address_id"
    const val currentCartString = "current_cart_id"
}
