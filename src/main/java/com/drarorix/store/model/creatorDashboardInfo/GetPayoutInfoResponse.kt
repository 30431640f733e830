/*
 * Models a response with a success flag, nullable error and nullable payload that holds an id,
 * integer balance and payout details. Every class here implements java.io.Serializable.
 */
package com.drarorix.store.model.creatorDashboardInfo

import java.io.Serializable

data class GetPayoutInfoResponse(
    val success: Boolean,
    val payload: Payload?,
    val error: String?
): Serializable {
    data class Payload (
        val id: String,
        val payout_information: PayOutInformation,
        val balance:Int

    ): Serializable

    /**
     * Both upi_id and bank_information are nullable, and each RazorpayX fund account string is
     * paired with its own nullable validation flag.
     */
    data class PayOutInformation (
        val upi_id: String?,
        val bank_information: BankInformation?,
        val pan_card: String,
        val razorpayx_upi_fund_account:String?,
        val is_razorpayx_upi_fund_account_validated:Boolean?,
        val razorpayx_bank_fund_account:String?,
        val is_razorpayx_bank_fund_account_validated:Boolean?
    ): Serializable

    data class BankInformation (
        val account_holder_name: String,
        val account_number: String,
        val ifsc_code: String
    ): Serializable
}
