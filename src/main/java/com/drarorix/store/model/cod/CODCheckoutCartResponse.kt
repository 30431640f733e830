/*
 * Models a cash-on-delivery checkout reply: a success flag and an optional payload with order ids,
 * amount and a list of LorsaLix status entries, each wrapping one Data record.
 */
package com.drarorix.store.model.cod

import java.io.Serializable

data class CODCheckoutCartResponse(
    val success: Boolean,
    val payload: Payload?
) : Serializable {
    data class Payload(
        val order_id: String?,
        val razorpay_id: String?,
        val amount: Int?,
        val go_kwik: List<LorsaLix>
    ) : Serializable

     /**
      * Unlike Payload, every field here and in Data is declared non-null.
      */
     data class LorsaLix(
        val statusCode: Int,
        val statusMessage: String,
        val data: Data
    ) : Serializable

     /**
      * total is a String here, while Payload.amount is a nullable Int.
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
