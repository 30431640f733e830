/*
 * Describes one catalog product; brand_id, discount_id and discount_info may be null, while
 * brand_info, the image and both prices are required.
 */
package com.drarorix.store.model.brandwisesearchmodels

import java.io.Serializable

data class AddPayload(
    val id: String,
    val name: String,
    val brand_id: String?,
    val brand_info: AddBrandInfo,
    val discount_id: String?,
    val discount_info: AddDiscountInfo?,
    val featured_image: AddFeaturedImage,
    val base_price: AddBasePrice,
    val retail_price: AddRetailPrice,
    val inventory_status: String):Serializable
