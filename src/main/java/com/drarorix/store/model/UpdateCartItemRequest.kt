/*
 * Identifies a cart item by catalog, item and variant ids, with a quantity.
 */
package com.drarorix.store.model

data class UpdateCartItemRequest(
    val catalog_id: String,
    val id: String,
    val quantity: Int,
    val variant_id: String
)
