/*
 * Bundles prices, discount, image, brand and variants into one Serializable item; Java
 * serialization fails unless every nested type, including Variant, implements Serializable.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class CatalogInfo(val base_price: BasePrice?, val discount_info: DiscountInfo?, val featured_image: FeaturedImage?, val id: String?, val name: String?, val brand_info: BrandInfo?, val retail_price: RetailPrice?, val variant_type: String?, val variants: List<Variant>?): Serializable
