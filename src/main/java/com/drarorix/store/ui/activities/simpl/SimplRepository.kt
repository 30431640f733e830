/*
 * Handles two order-service calls about Simpl payments. Each call returns a fresh LiveData that
 * receives at most one value. The transaction status update posts the raw response body only on a
 * 2xx reply; on an error code or a network failure its observers receive nothing. The share call
 * always posts a value, and uses PostFollowResponse(null, false) when the request does not
 * succeed.
 */
package com.drarorix.store.ui.activities.simpl

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.ShareSimplDataRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SimplRepository {
    // The order service's root: the share path carries its own "api/" and the webhook sits at the root.
    private val baseUrlOrders = "https://order2.shop.example/"

    fun updateSimplTransactionStatus(token: String, url: String): LiveData<ResponseBody> {
        val mutableLiveData = MutableLiveData<ResponseBody>()
        // A new RetrofitClient is built for each call, and the url argument is handed to the API
        // method unchanged.
        RetrofitClient(baseUrlOrders).instance.updateSimplTransactionStatus(token, url)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) mutableLiveData.value = response.body()
                    // Logs the code and the parsed error for every reply, including successful
                    // ones.
                    Log.d("SimplRepository", "Update simpl transaction ${response.code()} ${ErrorUtils.parseError(response)}")
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.d("SimplRepository", "Update simpl transaction failed ${t.message}")
                }
            })
        return mutableLiveData
    }

    fun shareSimplData(token: String, shareSimplDataRequest: ShareSimplDataRequest): LiveData<PostFollowResponse> {
        val mutableLiveData = MutableLiveData<PostFollowResponse>()
        RetrofitClient(baseUrlOrders).instance.shareSimplData(token, shareSimplDataRequest)
            .enqueue(object : Callback<PostFollowResponse> {
                override fun onResponse(call: Call<PostFollowResponse>, response: Response<PostFollowResponse>) {
                    // A 2xx reply posts its body, which is null if the body is empty; any other
                    // code posts PostFollowResponse(null, false).
                    mutableLiveData.value = if (response.isSuccessful) response.body() else PostFollowResponse(null, false)
                }

                override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                    mutableLiveData.value = PostFollowResponse(null, false)
                }
            })
        return mutableLiveData
    }
}
