/*
 * Holds a catalog lookup response: a success flag plus a list of product entries, each nesting
 * price, brand, image and discount data. The discount data reuses the type declared in
 * GetProductByCategoryIdResponse rather than a local one.
 */
package com.drarorix.store.model

import java.io.Serializable

data class GetCatalogByIdsResponse(
    val payload: List<Payload>?,
    val success: Boolean
) {
    data class Payload(
        val base_price: BasePrice,
        val brand_id: String,
        val brand_info: BrandInfo,
        val discount_id: String,
        val featured_image: FeaturedImage,
        val discount_info: GetProductByCategoryIdResponse.DiscountInfo,
        val id: String,
        val name: String,
        val retail_price: RetailPrice,
        val inventory_status: String,
    )

    data class BasePrice(
        val iso: String,
        val value: Int
    )

    data class BrandInfo(
        val id: String,
        val logo: Logo,
        val name: String
    )

    /**
     * Only FeaturedImage and RetailPrice implement Serializable, and their fields are only Int and
     * String, so these two can be serialized on their own.
     */
    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    ): Serializable

    data class RetailPrice(
        val iso: String,
        val value: Int
    ): Serializable

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )
}
