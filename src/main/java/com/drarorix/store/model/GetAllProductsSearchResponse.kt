/*
 * Models a product search reply as a success flag plus a list of product entries, each with ids, a
 * name, brand info, a featured image and base and retail prices given as an iso string and an
 * integer value.
 */
package com.drarorix.store.model

import java.io.Serializable

class GetAllProductsSearchResponse(
    val payload: List<Payload>,
    val success: Boolean
) {
    /**
     * Brand, image and price fields use the nested types of GetBrandProductResponse rather than
     * those declared below; entries implement java.io.Serializable.
     */
    data class Payload(
        val id: String,
        val name: String,
        val brand_id: String,
        val brand_info: GetBrandProductResponse.BrandInfo,
        val discount_id: String,
        val featured_image: GetBrandProductResponse.FeaturedImage,
        val base_price: GetBrandProductResponse.BasePrice,
        val retail_price: GetBrandProductResponse.RetailPrice
    ): Serializable

    data class BrandInfo(
        val id: String,
        val name: String,
        val logo: Logo
    )

    data class Logo(
        val src: String,
        val height: Int,
        val width: Int
    )

    data class FeaturedImage(
        val src: String,
        val height: Int,
        val width: Int
    )

    data class BasePrice(
        val iso: String,
        val value: Int
    )

    data class RetailPrice(
        val iso: String,
        val value: Int
    )
}
