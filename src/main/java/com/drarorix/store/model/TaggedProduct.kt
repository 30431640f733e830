/*
 * Keeps a product's mrp, discount, cost, brand and product name in private fields.
 */
package com.drarorix.store.model

class TaggedProduct {
    private var mrp: Float = 0F
    private var discount: Float = 0F
    private var cost: Float = 0F
    private var brandName: String? = null
    private var productName: String? = null

}
