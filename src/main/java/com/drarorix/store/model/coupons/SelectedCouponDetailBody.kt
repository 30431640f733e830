/*
 * Holds a nullable user_id, a coupon string and item lines whose catalog, variant and quantity are
 * all nullable.
 */
package com.drarorix.store.model.coupons

import java.io.Serializable

class SelectedCouponDetailBody(
    val user_id: String?,
    val items: List<Items>,
    val coupon:String
) {
    data class Items(
        val catalog_id: String?,
        val variant_id: String?,
        val quantity: Int?
    ): Serializable {
    }
}
