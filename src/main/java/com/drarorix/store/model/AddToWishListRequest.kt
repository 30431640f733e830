/*
 * Pairs a catalog id with a user id for a wishlist add.
 */
package com.drarorix.store.model

data class AddToWishListRequest(
    val catalog_id: String,
    val user_id: String
)
