/*
 * Holds a checkout reply as nested Serializable data classes, so the whole tree can pass through
 * Java serialization as one object.
 */
package com.drarorix.store.model.cod

import java.io.Serializable

data class ExpressCODCheckoutResponse(
    val success: Boolean,
    val payload: Payload?
) : Serializable {

    data class Payload(
        val order_id: String,
        val razorpay_id: String,
        val amount: Int,
        val go_kwik: List<LorsaLix>
    ) : Serializable

    data class LorsaLix(
        val statusCode: Int,
        val statusMessage: String,
        val data: Data
    ) : Serializable

    /**
     * total is kept as a String here, unlike the Int amount in Payload.
     */
    data class Data(
        val request_id: String,
        val lorsalix_oid: String,
        val order_status: String,
        val total: String,
        val moid: String,
        val mid: String,
        val phone: String,
        val order_type: String
    ) : Serializable

}
