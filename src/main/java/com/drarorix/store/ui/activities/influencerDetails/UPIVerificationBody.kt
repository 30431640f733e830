/*
 * Holds the single vpa string that is sent for UPI verification, and is Serializable.
 */
package com.drarorix.store.ui.activities.influencerDetails

import java.io.Serializable

data class UPIVerificationBody(
    val vpa: String
) : Serializable
