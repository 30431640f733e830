/*
 * Holds one order entry, grouping billing, shipping, status history, pricing and shipment fields
 * typed by nested GetOrderListResponse classes.
 */
package com.drarorix.store.model.order

import java.io.Serializable

/**
 * As a data class, its equality, hashCode and copy cover every constructor property; nullable ones
 * such as grand_total, refund_detail and tracking_id may be absent. Java serialization writes each
 * nested value, so every GetOrderListResponse type used must itself be Serializable.
 */
data class OrderItem(
    val billing_address: GetOrderListResponse.BillingAddress,
    val brand_info: GetOrderListResponse.BrandInfo,
    val created_at: String,
    val grand_total: GetOrderListResponse.GrandTotal?,
    val id: String,
    val items: GetOrderListResponse.Item,
    val order_id: String,
    val order_status: GetOrderListResponse.OrderStatus,
    val item_status : GetOrderListResponse.ItemStatus?,
    val order_status_history: List<GetOrderListResponse.OrderStatusHistory>,
    val item_status_history: List<GetOrderListResponse.ItemStatus>?,
    val shipping_address: GetOrderListResponse.ShippingAddress,
    val total_price: GetOrderListResponse.TotalPriceX?,
    val total_discount: GetOrderListResponse.TotalDiscount?,
    val updated_at: String,
    val offer_value: GetOrderListResponse.TotalOffer?,
    val coupon_info: GetOrderListResponse.CouponInfo?,
    val base_price: GetOrderListResponse.BasePrice?,
    val retail_price: GetOrderListResponse.RetailPrice?,
    val payment_mode: String?,
    val refund_detail: GetOrderListResponse.RefundDetail?,
    val tracking_id : String?,
    val courier_name : String?
): Serializable
