/*
 * Gives the express checkout screen a single ViewModel surface over several repositories:
 * checkout, cash-on-delivery, the Simpl and UPI payment steps, and pebble lookups. Each method
 * creates a fresh repository and returns that repository's LiveData directly. The ViewModel keeps
 * no state, so every call sends a new request. The caller must observe the returned LiveData of
 * each call to get its result.
 */
package com.drarorix.store.ui.activities.expressCheckout

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.CreateSimplTransactionResponse
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.ExpressCheckoutResponse
import com.drarorix.store.model.GetPebbleByIdResponse
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.ProcessPaytmTxnResponse
import com.drarorix.store.model.ShareSimplDataRequest
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCODCheckoutResponse
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityResponse
import com.drarorix.store.ui.activities.cart.CartRepository
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleRepository
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsRepository
import com.drarorix.store.ui.activities.simpl.SimplRepository

class ExpressCheckoutViewModel: ViewModel() {
    fun expressCheckout(token: String, expressCheckoutRequest: ExpressCheckoutRequest): LiveData<ExpressCheckoutResponse> =
        ExpressCheckoutRepository().expressCheckout(token, expressCheckoutRequest)

    fun createSimplTransaction(token: String, createSimplTransactionRequest: CreateSimplTransactionRequest): LiveData<CreateSimplTransactionResponse> =
        PaymentMethodsRepository().createSimplRequest(token, createSimplTransactionRequest)

    fun shareSimplData(token: String, shareSimplDataRequest: ShareSimplDataRequest): LiveData<PostFollowResponse> =
        SimplRepository().shareSimplData(token, shareSimplDataRequest)

    /**
     * CartRepository takes the order id before the token, so the arguments are passed in the
     * reverse of this method's order.
     */
    fun processUPITxn(token: String, orderId: String): LiveData<ProcessPaytmTxnResponse> =
        CartRepository().processUPITxn(orderId, token)

    /**
     * The token may be null here and is passed through unchanged.
     */
    fun getPebbleById(token: String?, url: String): LiveData<GetPebbleByIdResponse> =
        PebbleRepository().getPebbleById(token, url)

    fun checkEligibility(token: String, body: ExpressCheckoutEligibilityBody): LiveData<ExpressCheckoutEligibilityResponse> =
        ExpressCheckoutRepository().checkEligibility(token, body)

    /**
     * Maps the ViewModel's codCheckout name onto the repository's checkoutCOD.
     */
    fun codCheckout(token: String, body: ExpressCODCheckoutBody): LiveData<ExpressCODCheckoutResponse> =
        ExpressCheckoutRepository().checkoutCOD(token, body)
}
