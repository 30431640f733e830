/*
 * Models a response listing orders: a success flag plus a nullable list of orders. Each order
 * nests its brand, line items, shipping and billing addresses, money amounts, status history and
 * refunds. Every nested class implements java.io.Serializable, because Java serialization fails on
 * any reachable field whose type is not serializable. Money is always an iso string paired with an
 * Int value. Several shapes are repeated as separate types, so they are not interchangeable.
 */
package com.drarorix.store.model.order

import java.io.Serializable
import java.util.ArrayList

/**
 * payload is nullable, so callers must handle a missing list separately from an empty one before
 * reading success-dependent data.
 */
data class GetOrderListResponse(
    val payload: List<Payload>?,
    val success: Boolean
): Serializable {
    /**
     * One order. coupon_info, total_price, total_offer, grand_total and total_discount are
     * nullable while coupon_id is not, so each amount needs its own null check. refund_details is
     * a java.util.ArrayList, which is itself Serializable.
     */
    data class Payload(
        val id: String,
        val order_id: String,
        val brand_info: BrandInfo,
        val items: List<Item>,
        val coupon_id: String,
        val coupon_info: CouponInfo?,
        val total_price: TotalPriceX?,
        val total_offer: TotalOffer?,
        val grand_total: GrandTotal?,
        val shipping_address: ShippingAddress,
        val billing_address: BillingAddress,
        val order_status: OrderStatus,
        val order_status_history:List<OrderStatusHistory>,
        val created_at: String,
        val total_discount: TotalDiscount?,
        val updated_at: String,
        val tracking_id: String,
        val courier_name: String,
        val payment_mode: String,
        val refund_details: ArrayList<RefundDetail>
    ): Serializable
    /**
     * code and msg are var, so an entry can be edited after it is built. Because this is a data
     * class, equals and hashCode follow the current values, so mutating an entry that sits in a
     * hashed set breaks lookups.
     */
    data class OrderStatusHistory(
        var code: String,
        val created_at: String,
        var msg:String?
    ):Serializable

    /**
     * All three properties are mutable and nullable. No other class here holds a MsgContent.
     */
    data class MsgContent(
        var msg: String?,
        var date: String?,
        var code:String?
    ):Serializable
    /**
     * Same fields as ShippingAddress, but typed with Country, PhoneNumber and State rather than
     * the X variants. Copying one address into the other therefore has to map each nested value by
     * hand.
     */
    data class BillingAddress(
        val _id: String,
        val city: String,
        val country: Country,
        val display_name: String,
        val district: String,
        val line1: String,
        val line2: String,
        val phone_number: PhoneNumber,
        val plain_address: String,
        val postal_code: String,
        val state: State
    ):Serializable

    /**
     * Also used as Item.offer_value, so order-level and item-level offers share this type.
     */
    data class TotalOffer(
        val iso: String,
        val value: Int
    ):Serializable

    /**
     * Payload holds a list of these, while each Item holds exactly one non-null instance.
     */
    data class RefundDetail(
        val type: String,
        val item_id: String,
        val order_id: String,
        val unique_request_id: String,
        val amount: Int,
        val status: Status
    ):Serializable

    data class Status(
        val code: String,
        val created_at: String
    ):Serializable

    data class BrandInfo(
        val fulfillment_cc_email: List<String>,
        val fulfillment_email: String,
        val id: String,
        val logo: Logo,
        val name: String,
        val registered_name: String
    ):Serializable

    data class GrandTotal(
        val iso: String,
        val value: Int
    ):Serializable

    /**
     * item_status is the current status and item_status_history is a list of the same type.
     * total_price uses TotalPrice, not the order-level TotalPriceX.
     */
    data class Item(
        val base_price: BasePrice,
        val catalog_id: String,
        val catalog_info: CatalogInfo,
        val discount_id: String,
        val id: String,
        val quantity: Int,
        val retail_price: RetailPrice,
        val total_price: TotalPrice,
        val variant_id: String,
        val discount_info: DiscountInfo?,
        val offer_value: TotalOffer?,
        val source: Source,
        val refund_detail: RefundDetail,
        val item_status: ItemStatus,
        val item_status_history: List<ItemStatus>
    ):Serializable

    /**
     * meta is non-null, so every status carries a Meta with a reason string.
     */
    data class ItemStatus(
        val code: String,
        val created_at: String,
        val meta: Meta
    ):Serializable

    data class Meta(
        val reason: String
    ):Serializable

    data class DiscountInfo(
        val id: String,
        val is_active: Boolean,
        val max_value: Int,
        val sale_id: String,
        val type: String,
        val value: Int
    ):Serializable

    data class OrderStatus(
        val code: String,
        val created_at: String
    ):Serializable

    data class ShippingAddress(
        val _id: String,
        val city: String,
        val country: CountryX,
        val display_name: String,
        val district: String,
        val line1: String,
        val line2: String,
        val phone_number: PhoneNumberX,
        val plain_address: String,
        val postal_code: String,
        val state: StateX
    ):Serializable

    /**
     * Same shape as TotalPrice, but a distinct class. equals between a TotalPriceX and a
     * TotalPrice with identical iso and value is false.
     */
    data class TotalPriceX(
        val iso: String,
        val value: Int
    ):Serializable

    data class TotalDiscount(
        val iso: String,
        val value: Int
    ):Serializable

    data class CouponInfo(
        val code: String,
        val value: CouponValue
    ):Serializable

    data class CouponValue(
        val iso: String,
        val value: Int
    ):Serializable

    data class Country(
        val iso_code: String,
        val name: String
    ):Serializable

    data class PhoneNumber(
        val number: String,
        val prefix: String
    ):Serializable

    data class State(
        val iso_code: String,
        val name: String
    ):Serializable

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable

    data class BasePrice(
        val iso: String,
        val value: Int
    ):Serializable

    data class CatalogInfo(
        val brand_id: String,
        val eta: Eta,
        val featured_image: FeaturedImage,
        val hsn_code: String,
        val id: String,
        val name: String,
        val transfer_price: TransferPrice,
        val variant: Variant,
        val variant_type: String
    ):Serializable

    data class RetailPrice(
        val iso: String,
        val value: Int
    ):Serializable

    data class TotalPrice(
        val iso: String,
        val value: Int
    ):Serializable

    /**
     * min and max bound a range in the unit named by unit, for example min 2 and max 5 of that
     * unit.
     */
    data class Eta(
        val max: Int,
        val min: Int,
        val unit: String
    ):Serializable

    data class FeaturedImage(
        val height: Int,
        val src: String,
        val width: Int
    ):Serializable

    data class TransferPrice(
        val iso: String,
        val value: Int
    ):Serializable

    data class Variant(
        val attribute: String,
        val id: String,
        val sku: String
    ):Serializable

    /**
     * CountryX, PhoneNumberX and StateX repeat Country, PhoneNumber and State field for field, and
     * only ShippingAddress uses them.
     */
    data class CountryX(
        val iso_code: String,
        val name: String
    ):Serializable

    data class PhoneNumberX(
        val number: String,
        val prefix: String
    ):Serializable

    data class StateX(
        val iso_code: String,
        val name: String
    ):Serializable

    data class Source(
        val id: String,
        val type: String
    ):Serializable
}
