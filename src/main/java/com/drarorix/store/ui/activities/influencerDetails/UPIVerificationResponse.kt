/*
 * Models a UPI verification reply: a top-level success flag and a nullable payload that repeats
 * the vpa with its own success flag and an optional customer name.
 */
package com.drarorix.store.ui.activities.influencerDetails

import java.io.Serializable

data class UPIVerificationResponse(
    val success: Boolean,
    val payload: Payload?
) : Serializable {
    data class Payload(
        val vpa: String,
        val success: Boolean,
        val customer_name: String?
    ) : Serializable
}
