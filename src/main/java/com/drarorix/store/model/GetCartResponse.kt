/*
 * Models the result of fetching a cart as a tree of immutable data classes rooted at
 * GetCartResponse, whose optional Payload holds the addresses, line items, totals and an optional
 * coupon. Prices use one shape throughout, an iso code paired with a numeric value, repeated as
 * separate types. Every nested type implements java.io.Serializable, so the whole tree can be
 * written by Java serialization in one pass; a member type that was not Serializable would make
 * that fail with NotSerializableException.
 */
package com.drarorix.store.model

import java.io.Serializable

/**
 * payload is nullable while success and error are not, so readers must null-check payload before
 * reaching any cart data; error is the only var in the tree and can be reassigned after
 * construction.
 */
data class GetCartResponse(
    val payload: Payload?,
    val success: Boolean,
    var error: String
) : Serializable {

    /**
     * coupon and coupon_value are the only nullable fields here, so a cart without a coupon can
     * still be built; the rest are non-null and read without checks. Generated equals compares
     * items element by element in order, so two payloads holding the same items in a different
     * order are unequal.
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
        val user_id: String,
        val coupon: Coupon?,
        val coupon_value: CouponValue?

    ) : Serializable

    /**
     * Has the same fields as ShippingAddress, but its nested types differ from the X types used
     * there, so parts of one cannot be assigned to the other without copying.
     */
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
    ) : Serializable

    /**
     * value is an Int here, while GrandTotal and the other totals use Double, so combining them in
     * arithmetic needs a conversion.
     */
    data class CouponValue(
        val iso: String,
        val value: Int
    ) : Serializable

    data class GrandTotal(
        val iso: String,
        val value: Double
    ) : Serializable


    /**
     * min_purchase_value and value are Ints; valid_after and valid_before stay raw Strings, with
     * no parsing or range check in this class.
     */
    data class Coupon(
        val applicable_on: ApplicableOn,
        val code: String,
        val description: String,
        val id: String,
        val min_purchase_value: MinPurchaseValue,
        val status: String,
        val type: String,
        val valid_after: String,
        val valid_before: String,
        val value: Int
    ) : Serializable

    /**
     * ids is a concrete ArrayList rather than a List, so its contents can be changed through this
     * reference even though the property itself is val.
     */
    data class ApplicableOn(
        val name: String,
        val ids: ArrayList<String>
    ) : Serializable

    data class MinPurchaseValue(
        val iso: String,
        val value: Int
    ) : Serializable

    /**
     * source is nullable and typed by AddToCartRequestBody.Source, which must itself be
     * Serializable for an Item to serialize. The item holds its own price fields alongside the
     * ones inside catalog_info.
     */
    data class Item(
        val base_price: BasePrice,
        val brand_id: String,
        val brand_info: BrandInfo,
        val catalog_id: String,
        val catalog_info: CatalogInfo,
        val discount_id: String,
        val discount_info: DiscountInfoX,
        val discounted_price: DiscountedPrice,
        val id: String,
        val quantity: Int,
        val retail_price: RetailPriceX,
        val transfer_price: TransferPriceX,
        val variant_id: String,
        val source : AddToCartRequestBody.Source?

    ) : Serializable

    /**
     * Mirrors BillingAddress field for field, using the X types.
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
    ) : Serializable

    data class TotalDiscount(
        val iso: String,
        val value: Double
    ) : Serializable

    data class TotalPrice(
        val iso: String,
        val value: Double
    ) : Serializable

    /**
     * Same shape as ContactNumberX, yet data-class equality also checks the class, so
     * ContactNumber("123","+1") does not equal ContactNumberX("123","+1").
     */
    data class ContactNumber(
        val number: String,
        val prefix: String
    ) : Serializable

    data class Country(
        val iso_code: String,
        val name: String
    ) : Serializable

    data class State(
        val iso_code: String,
        val name: String
    ) : Serializable

    data class BasePrice(
        val iso: String,
        val value: Double
    ) : Serializable

    data class BrandInfo(
        val id: String,
        val logo: Logo,
        val name: String,
        val is_cod_available: Boolean
    ) : Serializable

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
    ) : Serializable

    /**
     * Unlike DiscountInfo it has no validity window and no variant list; value is a Double while
     * max_value is an Int.
     */
    data class DiscountInfoX(
        val id: String,
        val max_value: Int,
        val type: String,
        val value: Double
    ) : Serializable

    data class DiscountedPrice(
        val iso: String,
        val value: Double
    ) : Serializable

    data class RetailPriceX(
        val iso: String,
        val value: Double

    ) : Serializable

    data class TransferPriceX(
        val iso: String,
        val value: Double
    ) : Serializable

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    ) : Serializable

    data class BasePriceX(
        val iso: String,
        val value: Double
    ) : Serializable

    data class DiscountInfo(
        val catalog_id: String,
        val created_at: String,
        val id: String,
        val is_active: Boolean,
        val max_value: Int,
        val sale_id: String,
        val type: String,
        val valid_after: String,
        val valid_before: String,
        val value: Double,
        val variants_id: List<String>
    ) : Serializable

    /**
     * min and max are plain Ints in whatever unit names; nothing here checks that min is at most
     * max.
     */
    data class Eta(
        val max: Int,
        val min: Int,
        val unit: String
    ) : Serializable

    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    ) : Serializable

    data class RetailPrice(
        val iso: String,
        val value: Double
    ) : Serializable

    data class Status(
        val created_at: String,
        val name: String,
        val value: String
    ) : Serializable

    data class TransferPrice(
        val iso: String,
        val value: Double
    ) : Serializable

    /**
     * inventory_info is non-null, so every variant carries a stock status and a unit_in_stock
     * count.
     */
    data class Variant(
        val attribute: String,
        val id: String,
        val inventory_id: String,
        val is_deleted: Boolean,
        val sku: String,
        val inventory_info: InventoryInfo
    ) : Serializable

    data class ContactNumberX(
        val number: String,
        val prefix: String
    ) : Serializable

    data class CountryX(
        val iso_code: String,
        val name: String
    ) : Serializable

    data class StateX(
        val iso_code: String,
        val name: String
    ) : Serializable

    data class InventoryInfo(
        val status: StatusX,
        val unit_in_stock: Int
    ) : Serializable

    data class StatusX(
        val created_at: String,
        val value: String
    ) : Serializable
}
