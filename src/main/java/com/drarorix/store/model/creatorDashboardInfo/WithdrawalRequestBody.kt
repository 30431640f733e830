/*
 * Pairs an integer withdrawal amount with the payout details type nested in GetPayoutInfoResponse.
 */
package com.drarorix.store.model.creatorDashboardInfo

data class WithdrawalRequestBody(
    val amount: Int,
    val payout_information: GetPayoutInfoResponse.PayOutInformation
)
