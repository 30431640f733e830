/*
 * Holds the result of adding an item to a cart as immutable data classes nested inside
 * AddToCartResponse, with no behavior of their own. A success flag and an error string sit beside
 * a nullable Payload that carries the cart's addresses, its items and its money totals. Each Item
 * embeds its full catalog entry, including variants, discount and delivery estimate. Every money
 * amount is an iso string paired with an Int value.
 */
package com.drarorix.store.model

/**
 * The payload and DiscountInfoX.max_value are the only nullable properties. The error is a
 * non-null String, so callers cannot treat null as meaning no error.
 */
data class AddToCartResponse(
    val payload: Payload?,
    val success: Boolean,
    val error: String
) {
    /**
     * This has the same fields as BillingAddress, but its contact, country and state use the
     * X-suffixed types. The two address classes therefore cannot share those values without
     * copying them.
     */
    data class ShippingAddress(
        val city: String,
        val contact_number: ContactNumberX,
        val country: CountryX,
        val display_name: String,
        val district: String,
        val id: String,
        val is_billing_address: Boolean,
        val is_default_address: Boolean,
        val is_shipping_address: Boolean,
        val line1: String,
        val line2: String,
        val plain_address: String,
        val postal_code: String,
        val state: StateX
    )

    /**
     * The totals are four distinct classes with identical shapes, so one total cannot be assigned
     * where another type is expected.
     */
    data class Payload(
        val billing_address: BillingAddress,
        val created_at: String,
        val grand_total: GrandTotal,
        val id: String,
        val items: List<Item>,
        val shipping_address: ShippingAddress,
        val total_discount: TotalDiscount,
        val total_price: TotalPrice,
        val updated_at: String,
        val user_id: String
    )

    data class BillingAddress(
        val city: String,
        val contact_number: ContactNumber,
        val country: Country,
        val display_name: String,
        val district: String,
        val id: String,
        val is_billing_address: Boolean,
        val is_default_address: Boolean,
        val is_shipping_address: Boolean,
        val line1: String,
        val line2: String,
        val plain_address: String,
        val postal_code: String,
        val state: State
    )

    /**
     * The value is an Int, so any amount held here is a whole number in whatever unit the response
     * uses.
     */
    data class GrandTotal(
        val iso: String,
        val value: Int
    )

    /**
     * Prices appear both at item level and again inside catalog_info. Both sets are stored as
     * received, and nothing here reconciles them.
     */
    data class Item(
        val base_price: BasePrice,
        val brand_id: String,
        val catalog_id: String,
        val catalog_info: CatalogInfo,
        val discount_id: String,
        val discount_info: DiscountInfoX,
        val discounted_price: DiscountedPrice,
        val id: String,
        val quantity: Int,
        val retail_price: RetailPriceX,
        val transfer_price: TransferPriceX,
        val variant_id: String
    )

    data class TotalDiscount(
        val iso: String,
        val value: Int
    )

    data class TotalPrice(
        val iso: String,
        val value: Int
    )

    /**
     * No property in this file has this type. The top-level error is a plain String.
     */
    data class Error(
        val type: String,
        val message: String
    )

    data class ContactNumber(
        val number: String,
        val prefix: String
    )

    data class Country(
        val iso_code: String,
        val name: String
    )

    data class State(
        val iso_code: String,
        val name: String
    )

    data class BasePrice(
        val iso: String,
        val value: Int
    )

    data class CatalogInfo(
        val base_price: BasePriceX,
        val brand_id: String,
        val created_at: String,
        val discount_info: DiscountInfo,
        val eta: Eta,
        val featured_image: FeaturedImage,
        val hsn_code: String,
        val id: String,
        val name: String,
        val retail_price: RetailPrice,
        val status: Status,
        val transfer_price: TransferPrice,
        val updated_at: String,
        val variant_type: String,
        val variants: List<Variant>
    )

    /**
     * A null max_value means no cap was supplied for this discount.
     */
    data class DiscountInfoX(
        val id: String,
        val type: String,
        val value: Int,
        val max_value: Int?
    )

    data class DiscountedPrice(
        val iso: String,
        val value: Int
    )

    data class RetailPriceX(
        val iso: String,
        val value: Int
    )

    data class TransferPriceX(
        val iso: String,
        val value: Int
    )

    data class BasePriceX(
        val iso: String,
        val value: Int
    )

    /**
     * The validity window and timestamps stay as Strings, and no parsing or comparison happens
     * here.
     */
    data class DiscountInfo(
        val catalog_id: String,
        val created_at: String,
        val id: String,
        val is_active: Boolean,
        val sale_id: String,
        val type: String,
        val valid_after: String,
        val valid_before: String,
        val value: Int,
        val variants_id: List<String>
    )

    /**
     * The min and max values share the single unit string.
     */
    data class Eta(
        val max: Int,
        val min: Int,
        val unit: String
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

    data class Status(
        val created_at: String,
        val name: String,
        val value: String
    )

    data class TransferPrice(
        val iso: String,
        val value: Int
    )

    /**
     * Deleted variants stay in the list with is_deleted set, and nothing here filters them out.
     */
    data class Variant(
        val attribute: String,
        val id: String,
        val inventory_id: String,
        val is_deleted: Boolean,
        val sku: String
    )

    /**
     * Data class equality includes the type, so ContactNumber("5","+1") is not equal to
     * ContactNumberX("5","+1") even though their fields match. The same holds for CountryX and
     * StateX against their unsuffixed twins.
     */
    data class ContactNumberX(
        val number: String,
        val prefix: String
    )

    data class CountryX(
        val iso_code: String,
        val name: String
    )

    data class StateX(
        val iso_code: String,
        val name: String
    )
}
