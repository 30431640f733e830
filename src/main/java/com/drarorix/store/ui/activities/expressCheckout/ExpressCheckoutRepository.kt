/*
 * Sends the express checkout, cash-on-delivery eligibility and cash-on-delivery checkout requests
 * to the entity API. Each method builds a Retrofit client for entityUrl and enqueues the call
 * asynchronously. It returns an empty MutableLiveData at once, and the callback fills it later.
 * Non-2xx responses and network failures are both turned into a response object built with false
 * and null, so observers get a value in every outcome. The exception is a successful response
 * whose body() is null.
 */
package com.drarorix.store.ui.activities.expressCheckout

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.ExpressCheckoutResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCODCheckoutResponse
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpressCheckoutRepository {

    /**
     * Base URL passed to every RetrofitClient built below.
     */
    private var entityUrl = "https://entity.shop.example/api/"

    fun expressCheckout(token: String, expressCheckoutRequest: ExpressCheckoutRequest) : MutableLiveData<ExpressCheckoutResponse>{
        val mutableLiveData = MutableLiveData<ExpressCheckoutResponse>()
        // A new client is built on every call; nothing is cached across requests.
        RetrofitClient(entityUrl).instance
            .expressCheckout(token, expressCheckoutRequest)
            .enqueue(object : Callback<ExpressCheckoutResponse> {
                override fun onResponse(
                    call: Call<ExpressCheckoutResponse>,
                    response: Response<ExpressCheckoutResponse>
                ) {
                    // Retrofit on Android runs callbacks on the main thread, which is why value
                    // can be assigned directly instead of using postValue.
                    if (response.isSuccessful) mutableLiveData.value = response.body()
                    else mutableLiveData.value = ExpressCheckoutResponse(false, null)
                    // Logs the HTTP status code and the parsed error for both the success and
                    // failure branches.
                    Log.d("ExpressRepo", "Checkout : ${response.code()} ${ErrorUtils.parseError(response)}")
                }

                override fun onFailure(call: Call<ExpressCheckoutResponse>, t: Throwable) {
                    // Transport errors such as timeouts end here and give observers the same
                    // false/null shape as a non-2xx reply.
                    mutableLiveData.value = ExpressCheckoutResponse(false, null)
                    Log.d("ExpressRepo", "Checkout failed ${t.message}")
                }

            })
        return mutableLiveData
    }

    /**
     * Same pattern as expressCheckout, but nothing is logged for either outcome.
     */
    fun checkEligibility(token: String, body: ExpressCheckoutEligibilityBody) : MutableLiveData<ExpressCheckoutEligibilityResponse> {
        var mutableLiveData = MutableLiveData<ExpressCheckoutEligibilityResponse>()
        RetrofitClient(entityUrl).instance
            .checkCODEligibilityExpressCheckout(token, body)
            .enqueue(object : Callback<ExpressCheckoutEligibilityResponse> {
                override fun onResponse(
                    call: Call<ExpressCheckoutEligibilityResponse>,
                    response: Response<ExpressCheckoutEligibilityResponse>
                ) {
                    if (response.isSuccessful) mutableLiveData.value  = response.body()
                    else mutableLiveData.value = ExpressCheckoutEligibilityResponse(false, null)
                }

                override fun onFailure(call: Call<ExpressCheckoutEligibilityResponse>, t: Throwable) {
                    mutableLiveData.value = ExpressCheckoutEligibilityResponse(false, null)
                }

            })
        return mutableLiveData
    }

    /**
     * Same pattern again. Each branch logs a fixed tag and message, without the status code or
     * error.
     */
    fun checkoutCOD(token: String, body: ExpressCODCheckoutBody) : MutableLiveData<ExpressCODCheckoutResponse> {
        var mutableLiveData = MutableLiveData<ExpressCODCheckoutResponse>()
        RetrofitClient(entityUrl).instance
            .checkoutCODExpressCheckout(token, body)
            .enqueue(object : Callback<ExpressCODCheckoutResponse> {
                override fun onResponse(
                    call: Call<ExpressCODCheckoutResponse>,
                    response: Response<ExpressCODCheckoutResponse>
                ) {
                    if (response.isSuccessful) {
                        mutableLiveData.value  = response.body()
                        Log.d("Chicken", "SHi hai")

                    }
                    else {
                        mutableLiveData.value = ExpressCODCheckoutResponse(false, null)
                        Log.d("Chicken", "Shi nhi hai")
                    }
                }

                override fun onFailure(call: Call<ExpressCODCheckoutResponse>, t: Throwable) {
                    mutableLiveData.value = ExpressCODCheckoutResponse(false, null)
                    Log.d("Chicken", "bilkul galat hai")
                }

            })
        return mutableLiveData
    }

}
