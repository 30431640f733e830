/*
 * Models a category product listing: a success flag and a nullable payload holding brand filter
 * counts and product entries, with each product's prices, brand, discount and image as nested
 * value types.
 */
package com.drarorix.store.model

import java.io.Serializable

/**
 * payload is nullable whatever success holds, so callers must null-check it before reading
 * brand_filter or data.
 */
data class GetProductByCategoryIdResponse(
    val payload: Payload?,
    val success: Boolean
) {
    data class Payload(
        val brand_filter: List<BrandFilter>,
        val data: List<Data>
    )

    /**
     * is_selected is the only var here, so a filter's selection can change in place; null is a
     * third state besides true and false.
     */
    data class BrandFilter(
        val doc_count: Int,
        val key: String,
        var is_selected: Boolean?
    )

    data class Data(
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
     * Only DiscountInfo implements Serializable, so it can go through Java serialization alone;
     * the enclosing Data does not, so a whole product cannot.
     */
    data class DiscountInfo(
        val id: String,
        val is_active: Boolean,
        val max_value: Int,
        val sale_id: String,
        val type: String,
        val value: Int
    ) : Serializable

    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    )

    data class RetailPrice(
        val iso: String,
        val value: Int
    )

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )
}
