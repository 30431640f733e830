/*
 * Wraps a success flag, nullable error text and a nullable payload of integer commission, revenue
 * and balance figures.
 */
package com.drarorix.store.model.creatorDashboardInfo

data class GetCommissionInfoResponse (
    val success: Boolean,
    val payload: Payload?,
    val error: String?
){
    data class Payload (
        val commission: Int,
        val revenue: Int,
        val balance: Int
    )
}
