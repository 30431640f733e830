/*
 * Models a response holding a success flag and a list of collections, which nest sub-collections
 * and then catalog entries with prices, brand, images, variants and discount data. Every nested
 * class implements java.io.Serializable, so its instances can go wherever a Serializable is
 * required, but the outer response class does not.
 */
package com.drarorix.store.model

import java.io.Serializable

data class GetCollectionsResponse(
    val payload: List<Payload>,
    val success: Boolean
) {
    data class Payload(
        val created_at: String,
        val genders: List<String>,
        val id: String,
        val name: String,
        val order: Int,
        val status: String,
        val sub_collections: List<SubCollection>,
        val title: String,
        val type: String,
        val updated_at: String
    ):Serializable

    /**
     * catalog_ids and featured_catalog_ids are plain id lists, while catalog_info holds full
     * entries; nothing here links the two.
     */
    data class SubCollection(
        val catalog_ids: List<String>,
        val featured_catalog_ids: List<String>,
        val catalog_info: List<CatalogInfo>,
        val created_at: String,
        val id: String,
        val image: Image,
        val updated_at: String
    ):Serializable

    /**
     * isWishListed is the only nullable property in these classes, so callers must handle null as
     * well as true and false.
     */
    data class CatalogInfo(
        val base_price: BasePrice,
        val brand_id: String,
        val brand_info: BrandInfo,
        val discount_id: String,
        val featured_image: FeaturedImage,
        val id: String,
        val name: String,
        val retail_price: RetailPrice,
        val slug: String,
        val variant_type: String,
        val variants: List<Variant>,
        val isWishListed:Boolean?,
        val discount_info: DiscountInfo,
        val inventory_status: String
    ):Serializable

    data class DiscountInfo(
        val id: String,
        val max_value: Int,
        val type: String,
        val value: Int
    ):Serializable

    data class Image(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable

    /**
     * BasePrice and RetailPrice have the same shape, an iso string plus a Double value, yet are
     * separate types.
     */
    data class BasePrice(
        val iso: String,
        val value: Double
    ):Serializable

    data class BrandInfo(
        val id: String,
        val logo: Logo,
        val name: String
    ):Serializable

    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable

    data class RetailPrice(
        val iso: String,
        val value: Double
    ):Serializable

    data class Variant(
        val attribute: String,
        val id: String
    ):Serializable

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable
}
