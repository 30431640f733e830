/*
 * Models a brand product list reply: a success flag and a list of Payload entries. Each entry
 * nests brand info with its logo, a featured image, and base and retail prices, each price given
 * as an ISO code plus an integer value.
 */
package com.drarorix.store.model

import java.io.Serializable

/**
 * This is a plain class, neither a data class nor Serializable, so only the nested entries get
 * value equality and Java serialization.
 */
class GetBrandProductResponse(
    val payload: List<Payload>,
    val success: Boolean
) {
    /**
     * brand_id and discount_id are the only nullable fields here, so readers must handle null for
     * both.
     */
    data class Payload(
        val id: String,
        val name: String,
        val brand_id: String?,
        val brand_info: BrandInfo,
        val discount_id: String?,
        val featured_image: FeaturedImage,
        val base_price: BasePrice,
        val retail_price: RetailPrice
    ) : Serializable

    data class BrandInfo(
        val id: String,
        val name: String,
        val logo: Logo
    ) : Serializable

    data class Logo(
        val src: String,
        val height: Int,
        val width: Int
    ) : Serializable

    data class FeaturedImage(
        val src: String,
        val height: Int,
        val width: Int
    ) : Serializable

    data class BasePrice(
        val iso: String,
        val value: Int
    ) : Serializable

    data class RetailPrice(
        val iso: String,
        val value: Int
    ) : Serializable
}
