/*
 * Models an eligibility reply as nested Serializable data classes: a success flag wraps an
 * optional Payload, whose optional Data carries the reason, request id, risk flag and score.
 */
package com.drarorix.store.model.cod

import java.io.Serializable

data class ExpressCheckoutEligibilityResponse(
    val success: Boolean,
    val payload: Payload?
) : Serializable {

    data class Payload(
        val data: Data?,
        val error: String?,
        val msg: String?,
        val status_code: Int?
    ) : Serializable

    data class Data(
        val reason: String?,
        val request_id: String?,
        val risk_flag: String?,
        val score: Int?
    ) : Serializable
}
