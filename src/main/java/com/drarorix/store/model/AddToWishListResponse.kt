/*
 * Response holding a boolean payload next to the success flag.
 */
package com.drarorix.store.model

data class AddToWishListResponse(
    val payload: Boolean,
    val success: Boolean
)
