/*
 * Holds a Serializable response listing payment methods with a restricted_mode flag; each method's
 * type and description may be null.
 */
package com.drarorix.store.ui.activities.cart

import java.io.Serializable
import java.util.ArrayList

data class GetBankByJuspayResponse(
    val restricted_mode: Boolean,
    val payment_methods: ArrayList<PaymentMethods>
) : Serializable {

    data class PaymentMethods(
        val payment_method: String,
        val payment_method_type: String?,
        val description: String?
    ) : Serializable
}
