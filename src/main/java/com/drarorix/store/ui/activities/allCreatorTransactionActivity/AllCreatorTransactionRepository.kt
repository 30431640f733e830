/*
 * Wraps five backend calls (ledger, payout, commission, withdrawal and UPI check). Each call
 * starts an asynchronous Retrofit request and at once returns a new MutableLiveData, which stays
 * empty until the callback sets one value. The first four calls use entityBaseUrl and share one
 * mapping: the parsed body on a 2xx status, an error object from ErrorUtils.parseError on other
 * statuses, and a fixed retry message on failure. verifyUPI uses ordersUrl and reports every
 * problem as a bare failed result. Calls share only the two base URLs and the log tag.
 */
package com.drarorix.store.ui.activities.allCreatorTransactionActivity

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.creatorDashboardInfo.GetCommissionInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.GetPayoutInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.WithdrawalRequestBody
import com.drarorix.store.ui.activities.influencerDetails.UPIVerificationBody
import com.drarorix.store.ui.activities.influencerDetails.UPIVerificationResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllCreatorTransactionRepository {

    /**
     * Base URL for the ledger, payout, commission and withdrawal calls; each call builds a new
     * RetrofitClient from it.
     */
    private val entityBaseUrl = "https://entity.shop.example/api/"
    private val ordersUrl = "https://order2.shop.example/api/"
    /**
     * Log tag holding the class's simple name; verifyUPI logs under a fixed tag instead.
     */
    internal val TAG = javaClass.simpleName

    /**
     * Fetches one page of entries of the given type, passing the optional date range and status
     * filters through unchanged. The returned LiveData is still empty when this method returns.
     */
    fun getAllCreatorTransactions(token: String, type: String, page: Int, startDate: String?, endDate: String?, status: String?): MutableLiveData<GetLedgerInfoResponse> {
        val data = MutableLiveData<GetLedgerInfoResponse>()
        RetrofitClient(entityBaseUrl).getInstance()
                .getAllCreatorTransactions(token, type, page, startDate, endDate, status)
                .enqueue(object : Callback<GetLedgerInfoResponse> {
                    override fun onResponse(call: Call<GetLedgerInfoResponse>, response: Response<GetLedgerInfoResponse>) {
                        if (response.isSuccessful) {
                            // Retrofit's body() can be null even on a 2xx status, so observers may
                            // receive null and should check for it as well as the success flag.
                            data.value = response.body()
                        } else {
                            // A non-2xx status still produces a value, so observers always get
                            // notified; the message comes from ErrorUtils.parseError applied to
                            // the error response.
                            data.value = GetLedgerInfoResponse(false, null, ErrorUtils.parseError(response))
                        }
                        Log.d(TAG, "Get ledger info ${response.code()} ${call.request().url}")
                    }

                    override fun onFailure(call: Call<GetLedgerInfoResponse>, t: Throwable) {
                        Log.d(TAG, "Get ledger info " + t.message)
                        // Network errors and exceptions while handling the response land here and
                        // are replaced by one generic message, whatever the cause.
                        data.value = GetLedgerInfoResponse(false, null, "Something went wrong. Please try again.")
                    }
                })
        return data
    }

    /**
     * Loads payout information, mapping success, error status and failure the same way as the
     * ledger call.
     */
    fun getPayoutInformation(token: String): MutableLiveData<GetPayoutInfoResponse> {
        val data = MutableLiveData<GetPayoutInfoResponse>()
        RetrofitClient(entityBaseUrl).getInstance()
                .getPayoutInformation(token)
                .enqueue(object : Callback<GetPayoutInfoResponse> {
                    override fun onResponse(call: Call<GetPayoutInfoResponse>, response: Response<GetPayoutInfoResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetPayoutInfoResponse(false, null, ErrorUtils.parseError(response))
                        }
                        Log.d(TAG, "Get payout info ${response.code()} ${call.request().url}")
                    }

                    override fun onFailure(call: Call<GetPayoutInfoResponse>, t: Throwable) {
                        Log.d(TAG, "Get payout info " + t.message)
                        data.value = GetPayoutInfoResponse(false, null, "Something went wrong. Please try again.")
                    }
                })
        return data
    }

    /**
     * Takes the same optional filters as the ledger call but no type or page, and uses the same
     * three-way result mapping.
     */
    fun getCommission(token: String, startDate: String?, endDate: String?, status: String?): MutableLiveData<GetCommissionInfoResponse> {
        val data = MutableLiveData<GetCommissionInfoResponse>()
        RetrofitClient(entityBaseUrl).getInstance()
                .getCommission(token, startDate, endDate, status)
                .enqueue(object : Callback<GetCommissionInfoResponse> {
                    override fun onResponse(call: Call<GetCommissionInfoResponse>, response: Response<GetCommissionInfoResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetCommissionInfoResponse(false, null, ErrorUtils.parseError(response))
                        }
                        Log.d(TAG, "Get commission info ${response.code()} ${call.request().url}")
                    }

                    override fun onFailure(call: Call<GetCommissionInfoResponse>, t: Throwable) {
                        Log.d(TAG, "Get commission info " + t.message)
                        data.value = GetCommissionInfoResponse(false, null, "Something went wrong. Please try again.")
                    }
                })
        return data
    }

    /**
     * Submits a withdrawal request. Error statuses and failures come back as an ApiResponse built
     * with false, null and a message.
     */
    fun createWithdrawalRequest(token: String, body: WithdrawalRequestBody): MutableLiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        RetrofitClient(entityBaseUrl).getInstance()
                .createWithdrawalRequest(token, body)
                .enqueue(object : Callback<ApiResponse> {
                    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = ApiResponse(false, null, ErrorUtils.parseError(response))
                        }
                        Log.d(TAG, "create debit request ${response.code()} ${call.request().url}")
                    }

                    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                        Log.d(TAG, "create debit request " + t.message)
                        data.value = ApiResponse(false, null, "Something went wrong. Please try again.")
                    }
                })
        return data
    }

    /**
     * Unlike the other calls, this sets no error message. Non-2xx statuses and transport failures
     * both yield UPIVerificationResponse(false, null), so callers cannot tell them apart, and a
     * success is not logged.
     */
    fun verifyUPI(token: String, body: UPIVerificationBody): MutableLiveData<UPIVerificationResponse> {
        val data = MutableLiveData<UPIVerificationResponse>()
        RetrofitClient(ordersUrl).getInstance()
                .verifyUPI(token, body)
                .enqueue(object : Callback<UPIVerificationResponse> {
                    override fun onResponse(call: Call<UPIVerificationResponse>, response: Response<UPIVerificationResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            Log.d("UPI_ERROR", "response is not successful")
                            data.value = UPIVerificationResponse(false, null)
                        }
                    }

                    override fun onFailure(call: Call<UPIVerificationResponse>, t: Throwable) {
                        Log.d("UPI_ERROR", "Failed response")
                        data.value = UPIVerificationResponse(false, null)
                    }
                })
        return data
    }
}
