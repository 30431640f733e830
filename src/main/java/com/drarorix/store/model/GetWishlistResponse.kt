/*
 * Holds a wishlist response mapping string keys to booleans; the payload map can be reassigned.
 */
package com.drarorix.store.model

import java.util.HashMap

data class GetWishlistResponse(
    var payload: HashMap<String, Boolean>?,
    val success: Boolean
)
