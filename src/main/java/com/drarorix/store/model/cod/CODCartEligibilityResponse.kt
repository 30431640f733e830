/*
 * Models a cash-on-delivery cart eligibility reply: a success flag and an optional payload that
 * nests the scoring data.
 */
package com.drarorix.store.model.cod

import java.io.Serializable

data class CODCartEligibilityResponse(
    val success: Boolean,
    val payload: Payload?
) : Serializable {
    /**
     * Only data is declared non-null, while error, msg and status_code may each be absent.
     */
    data class Payload(
        val data: Data,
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
