/*
 * Holds a ledger lookup result as immutable data: a success flag plus either a list of payloads or
 * an error message. Each payload groups ledger entries under a date with commission and revenue
 * totals. Each entry links to a catalog item, tax details, a reference and payout information.
 * Every type declared here is Serializable, so the object tree can go through Java serialization.
 */
package com.drarorix.store.model.creatorDashboardInfo

import java.io.Serializable

/**
 * Both payload and error are nullable, so readers must handle either one being absent.
 */
data class GetLedgerInfoResponse(
    val success: Boolean,
    val payload: List<Payload>?,
    val error: String?
) : Serializable{
    data class Payload(
        val commission: Int,
        val date: String,
        val ledger: List<Ledger>,
        val revenue: Int
    ) : Serializable

    /**
     * Only balance and final_amount are Double, so they are the only amount fields here that can
     * carry fractional values.
     */
    data class Ledger(
        val balance: Double,
        val catalog_info: CatalogInfo,
        val commission_value: Int,
        val tds: TDS,
        val created_at: String,
        val id: String,
        val order_no: String,
        val order_value: OrderValue,
        val type: String,
        val final_amount: Double,
        val debit_amount: Int,
        val transaction_type: String,
        val payout_information: GetPayoutInfoResponse.PayOutInformation,
        val reference: Reference
    ) : Serializable

    data class TDS(
        val tds_in_percentage: Int,
        val amount: Double
    ) : Serializable

    data class Reference(
        val id: String,
        val type: String,
        val status: String
    ) : Serializable

    data class CatalogInfo(
        val brand_id: String,
        val brand_name: String,
        val commission_rate: Int,
        val eta: Eta,
        val featured_image: FeaturedImage,
        val hsn_code: String,
        val id: String,
        val name: String,
        val transfer_price: TransferPrice,
        val variant_type: String
    ) : Serializable

    /**
     * Pairs the text code in iso with an integer value, the same shape as TransferPrice.
     */
    data class OrderValue(
        val iso: String,
        val value: Int
    ) : Serializable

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

    data class TransferPrice(
        val iso: String,
        val value: Int
    ) : Serializable
}
