/*
 * Data classes describe a search response: a success flag plus a nullable payload that groups
 * brand, catalog, content and influencer results into separate lists. Every class here implements
 * Serializable, and Java serialization only succeeds when each nested value it reaches is
 * serializable too.
 */
package com.drarorix.store.model

import java.io.Serializable

/**
 * Because payload is nullable, callers must check it before they read any result list.
 */
data class GetSearchResultResponse(
    val success:Boolean,
    val payload:Payload?
):Serializable{
    /**
     * None of the four lists is nullable, so a result kind with no matches needs an empty list
     * rather than null.
     */
    data class Payload(
        val brand:List<Brand>,
        val catalog:List<Catalog>,
        val content:List<Content>,
        val influencer:List<Influencer>
    ):Serializable
    data class Brand(
        val id: String,
        val logo: Logo,
        val name: String
        ):Serializable
    /**
     * Only discount_info and variants may be null. Three fields take their types from
     * GetProductByCategoryIdResponse and GetCatalogByIdsResponse rather than from the same-named
     * classes declared below.
     */
    data class Catalog(
        val base_price: BasePrice,
        val brand_info: BrandInfo,
        val discount_info: GetProductByCategoryIdResponse.DiscountInfo?,
        val featured_image: GetCatalogByIdsResponse.FeaturedImage,
        val id: String,
        val name: String,
        val retail_price: GetCatalogByIdsResponse.RetailPrice,
        val variants: List<Variant>?
    ):Serializable
    data class Content(
        val caption: String,
        val id: String,
        val media_info: MediaInfo
    ):Serializable
    data class Influencer(
        val id: String,
        val name: String,
        val profile_image: ProfileImage
    ):Serializable
    data class Dimensions(
        val height: Int,
        val width: Int
    ):Serializable
    data class ProfileImage(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable
    data class MediaInfo(
        val cloudfront_url: String,
        val created_at: String,
        val dimensions: Dimensions,
        val duration: Double,
        val filename: String,
        val framerate: Double,
        val hls_playback_url: String,
        val id: String,
        val is_portrait: Boolean,
        val src_bucket: String,
        val thumbnail_url: List<String>
    ):Serializable
    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable
    data class LogoX(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable
    data class DiscountInfo(
        val id: String,
        val max_value: Int,
        val type: String,
        val value: Int
    ):Serializable
    /**
     * A price is an iso code with an integer value, and no conversion or formatting happens here.
     */
    data class BasePrice(
        val iso: String,
        val value: Int
    ):Serializable
    data class RetailPrice(
        val iso: String,
        val value: Int
    ):Serializable
    data class BrandInfo(
        val id: String,
        val logo: LogoX,
        val name: String
    ):Serializable
    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable

    /**
     * A variant carries only its id.
     */
    data class Variant(
        val id:String
    ):Serializable
}
