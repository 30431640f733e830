/*
 * Pairs a brand id with an integer price and is Serializable.
 */
package com.drarorix.store.model.coupons

import java.io.Serializable

data class ItemToBeBought(
    val brandId:String,
    val itemPrice:Int
): Serializable
