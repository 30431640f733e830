/*
 * Models a sale-items response as a success flag and a nullable list of Payload items, each
 * nesting its price, brand, discount and image records as immutable data classes.
 */
package com.drarorix.store.model

data class GetSaleItemsResponse(
    val payload: List<Payload>?,
    val success: Boolean
) {
    /**
     * Every nested field is non-null, so each item must carry all of them.
     */
    data class Payload(
        val base_price: BasePrice,
        val brand_id: String,
        val brand_info: BrandInfo,
        val discount_id: String,
        val discount_info: DiscountInfo,
        val featured_image: FeaturedImage,
        val id: String,
        val name: String,
        val retail_price: RetailPrice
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
     * Amounts are plain Ints; nothing here converts or checks them.
     */
    data class DiscountInfo(
        val id: String,
        val is_active: Boolean,
        val max_value: Int,
        val sale_id: String,
        val type: String,
        val value: Int
    )

    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    )

    data class RetailPrice(
        val iso: String,
        val value: Int
    )

    /**
     * Logo has the same shape as FeaturedImage but is a separate type.
     */
    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )
}
