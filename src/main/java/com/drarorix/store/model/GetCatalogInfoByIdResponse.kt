/*
 * Data classes model a catalog item fetched by id: a success flag wraps an optional Payload, which
 * nests brand, pricing, discount, media content, specs and variants. Each Variant embeds an
 * InventoryInfo, whose stock count and Status describe that variant's availability. The types
 * carry no behaviour of their own beyond the equality, copy and toString that data classes
 * generate.
 */
package com.drarorix.store.model

/**
 * Only payload is nullable here, so callers must null-check it before reading any item field;
 * every nested field is declared non-null.
 */
data class GetCatalogInfoByIdResponse(
    val payload: Payload?,
    val success: Boolean
) {
    data class Payload(
        val base_price: BasePrice,
        val brand_id: String,
        val brand_info: BrandInfo,
        val content_info: List<ContentInfo>,
        val description: String,
        val discount_id: String,
        val discount_info: DiscountInfo,
        val featured_image: FeaturedImage,
        val id: String,
        val name: String,
        val retail_price: RetailPrice,
        val slug: String,
        val specs: List<Spec>,
        val variant_type: String,
        val variants: List<Variant>,
        val size_profile: String,
        val cod_available: Boolean
    )

    /**
     * BasePrice.value is a Double while RetailPrice.value is an Int, so comparing the two prices
     * needs an explicit conversion.
     */
    data class BasePrice(
        val iso: String,
        val value: Double
    )

    data class BrandInfo(
        val id: String,
        val logo: Logo,
        val name: String
    )

    data class ContentInfo(
        val id: String,
        val is_active: Boolean,
        val is_processed: Boolean,
        val media_id: String,
        val media_info: MediaInfo,
        val media_type: String,
        val type: String
    )

    /**
     * value and max_value are whole numbers; how they apply depends on the type string, which
     * these classes do not interpret.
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

    data class Spec(
        val name: String,
        val value: String
    )

    /**
     * A variant holds both inventory_id and the embedded inventory_info, whose variant_id and sku
     * refer back to the variant.
     */
    data class Variant(
        val attribute: String,
        val id: String,
        val inventory_id: String,
        val inventory_info: InventoryInfo,
        val is_deleted: Boolean,
        val sku: String
    )

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )

    /**
     * thumbnail_url is a list and may hold several URLs.
     */
    data class MediaInfo(
        val cloudfront_url: String,
        val created_at: String,
        val dimensions: Dimensions,
        val duration: Double,
        val file_type: String,
        val filename: String,
        val hls_playback_url: String,
        val id: String,
        val src_bucket: String,
        val thumbnail_url: List<String>,
        val url: String
    )

    data class Dimensions(
        val height: Int,
        val width: Int
    )

    /**
     * unit_in_stock is an Int count, and status is an object holding a value and its own
     * created_at.
     */
    data class InventoryInfo(
        val catalog_id: String,
        val created_at: String,
        val id: String,
        val sku: String,
        val status: Status,
        val unit_in_stock: Int,
        val updated_at: String,
        val variant_id: String
    )

    data class Status(
        val created_at: String,
        val value: String
    )
}
