/*
 * Hands each request straight to a new repository, so nothing is cached. Every call starts a fresh
 * request and returns its own LiveData, and calling again from an observer repeats the network
 * request.
 */
package com.drarorix.store.ui.activities.paymentMethods

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.CreateSimplTransactionResponse
import com.drarorix.store.ui.activities.cart.GetBankByJuspayResponse

class PaymentMethodsViewModel: ViewModel() {
    fun createSimplTransaction(token: String, createSimplTransactionRequest: CreateSimplTransactionRequest): LiveData<CreateSimplTransactionResponse>{
        return PaymentMethodsRepository().createSimplRequest(token, createSimplTransactionRequest)
    }

    fun getBanksByJuspay():LiveData<GetBankByJuspayResponse>{
        return PaymentMethodsRepository().getBanksByJuspay()
    }
}
