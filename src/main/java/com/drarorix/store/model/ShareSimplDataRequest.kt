/*
 * Serializable request carrying an order's id, its amount as a string, a delivery address,
 * platform and os.
 */
package com.drarorix.store.model

import java.io.Serializable

data class ShareSimplDataRequest(
     var order_id: String,
     var order_amount: String,
     var address: Address,
     var platform: String,
     var os: String
    ): Serializable {
    /**
     * Address also implements Serializable; phone_no and state reuse PhoneNo and State nested in
     * ExpressCheckoutRequest, and only line2 may be null.
     */
    data class Address(
        val city: String,
        val display_name: String,
        val district: String,
        val id: String,
        val line1: String,
        val line2: String?,
        val phone_no: com.drarorix.store.model.ExpressCheckoutRequest.PhoneNo,
        val plain_address: String,
        val postal_code: String,
        val state: com.drarorix.store.model.ExpressCheckoutRequest.State
    ): Serializable
}
