/*
 * Carries a cart-add request: one variant's quantity, plus a source reference that may be null.
 */
package com.drarorix.store.model

import java.io.Serializable

data class AddToCartRequestBody(
    val catalog_id: String,
    val id: String,
    val quantity: Int,
    val variant_id: String,
    val source: Source?,
) : Serializable {

    data class Source(val id: String, val type: String) : Serializable
}
