/*
 * Holds one bag line: a product variant, its quantity, image and prices.
 */
package com.drarorix.store.model.ExpressCheckout

data class BagItem(
    val catalog_id: String,
    val variant_id: String,
    val quantity: Int,
    val img: String,
    val price: Int,
    val discount: Int,
    val basePrice: Int
)
