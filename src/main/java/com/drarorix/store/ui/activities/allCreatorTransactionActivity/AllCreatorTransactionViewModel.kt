/*
 * Exposes the repository calls to the UI as read-only LiveData, creating a new
 * AllCreatorTransactionRepository for every call and keeping no state of its own. Each call starts
 * a new request and returns a new LiveData, so a caller must observe the returned object each
 * time. Repeated calls are not merged or cached.
 */
package com.drarorix.store.ui.activities.allCreatorTransactionActivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.creatorDashboardInfo.GetCommissionInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.GetPayoutInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.WithdrawalRequestBody
import com.drarorix.store.ui.activities.influencerDetails.UPIVerificationBody
import com.drarorix.store.ui.activities.influencerDetails.UPIVerificationResponse

class AllCreatorTransactionViewModel:ViewModel() {

    /**
     * Returns the repository's MutableLiveData typed as LiveData, so observers cannot set values
     * themselves; page and filters are forwarded unchanged.
     */
    fun getAllCreatorTransactions(token: String, type: String, page: Int, startDate: String?, endDate: String?, status: String?):LiveData<GetLedgerInfoResponse>{
        return AllCreatorTransactionRepository().getAllCreatorTransactions(token, type, page, startDate, endDate, status)
    }

    fun getPayoutInformation(token: String): LiveData<GetPayoutInfoResponse> {
        return AllCreatorTransactionRepository().getPayoutInformation(token)
    }

    fun getCommission(token: String, startDate: String?, endDate: String?, status: String?): LiveData<GetCommissionInfoResponse> {
        return AllCreatorTransactionRepository().getCommission(token, startDate, endDate, status)
    }

    fun createWithdrawalRequest(token: String, body: WithdrawalRequestBody): LiveData<ApiResponse> {
        return AllCreatorTransactionRepository().createWithdrawalRequest(token, body)
    }

    /**
     * Named verifyUPIId here but delegates to verifyUPI, whose failures carry no message.
     */
    fun verifyUPIId(token: String, body: UPIVerificationBody):LiveData<UPIVerificationResponse>{
        return AllCreatorTransactionRepository().verifyUPI(token, body)
    }
}
