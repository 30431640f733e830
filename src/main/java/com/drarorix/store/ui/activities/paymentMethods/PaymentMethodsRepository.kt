/*
 * Wraps two asynchronous Retrofit requests, each of which returns a fresh LiveData at once and
 * fills it later from the request's callback. One sends a Simpl transaction with a token to the
 * order service. The other fetches a bank list from a second host and sends no token. An HTTP
 * error or a transport failure is turned into a default response object whose flag is false, so
 * observers get one value per call instead of an exception.
 */
package com.drarorix.store.ui.activities.paymentMethods

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.CreateSimplTransactionResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.ui.activities.cart.GetBankByJuspayResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentMethodsRepository {
    private val baseUrlOrders = "https://order2.shop.example/api/"

    /**
     * Builds a new client on every call. The returned LiveData stays empty until onResponse or
     * onFailure runs, and Retrofit on Android runs these on the main thread, which setting value
     * requires.
     */
    fun createSimplRequest(token: String, createSimpleRequest: CreateSimplTransactionRequest):MutableLiveData<CreateSimplTransactionResponse>{
        val mutableLiveData = MutableLiveData<CreateSimplTransactionResponse>();
        val apiInterface = RetrofitClient(baseUrlOrders).instance;

        val call = apiInterface.createSimplTransaction(token, createSimpleRequest);

        call.enqueue(object : Callback<CreateSimplTransactionResponse>{
            override fun onResponse(
                call: Call<CreateSimplTransactionResponse>,
                response: Response<CreateSimplTransactionResponse>,
            ) {
                if(response.isSuccessful){
                    // A successful response with no body sets null, so observers must handle a
                    // null value.
                    mutableLiveData.value = response.body()
                }else{
                    mutableLiveData.value = CreateSimplTransactionResponse(false, "")
                }

                // Runs for both branches and logs the status code with the parsed error body.
                Log.d("MyBagRepository", "Create simpl request ${response.code()} ${ErrorUtils.parseError(response)}")
            }

            override fun onFailure(call: Call<CreateSimplTransactionResponse>, t: Throwable) {
                // This is the same value a non-2xx response gives, so observers cannot tell a
                // network error from a rejected request.
                mutableLiveData.value = CreateSimplTransactionResponse(false, "")
                Log.d("MyBagRepository", "Create simpl request failed ${t.message}")
            }
        })

        return mutableLiveData
    }

    fun getBanksByJuspay(): LiveData<GetBankByJuspayResponse> {
        val getBankByJuspayResponseMutableLiveData = MutableLiveData<GetBankByJuspayResponse>();

        val apiInterface = RetrofitClient("https://api.juspay.in/").instance
        apiInterface.getBankByJuspay().enqueue(object : Callback<GetBankByJuspayResponse>{
            override fun onResponse(
                call: Call<GetBankByJuspayResponse>,
                response: Response<GetBankByJuspayResponse>
            ) {
                if(response.isSuccessful()){
                    getBankByJuspayResponseMutableLiveData.value = response.body()
                }else{
                    getBankByJuspayResponseMutableLiveData.value = GetBankByJuspayResponse(false, ArrayList())
                }
            }

            override fun onFailure(call: Call<GetBankByJuspayResponse>, t: Throwable) {
                getBankByJuspayResponseMutableLiveData.value = GetBankByJuspayResponse(false, ArrayList())
            }
        })

        return getBankByJuspayResponseMutableLiveData
    }
}
