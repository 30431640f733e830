/*
 * Fetches catalog data from one shop API host and hands each result to the caller as LiveData.
 * Every method builds its own RetrofitClient and MutableLiveData, enqueues the call asynchronously
 * and returns the still-empty LiveData at once; the Retrofit callback later sets one value.
 * Transport failures and non-2xx statuses are both turned into a fallback response whose second
 * argument is false, so the LiveData is set on every outcome.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.GetCategoryLvl1Response
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.model.GetSaleResponse
import com.drarorix.store.model.collection.SubCollectionByIdResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShoppingRepository {
    /**
     * Base URL for every request in this class. A new client is built around it on each method
     * call, and nothing in this class is kept between calls.
     */
    private val catalogUrl = "https://catalog2.shop.example/api/"

    /**
     * Returns immediately, and the LiveData has no value until the callback runs, so callers must
     * observe it rather than read its value right away.
     */
    fun getCategoryLvl1(): MutableLiveData<GetCategoryLvl1Response> {
        val data = MutableLiveData<GetCategoryLvl1Response>()

        RetrofitClient(catalogUrl).getInstance().getCategoryLevel1()
            .enqueue(object : Callback<GetCategoryLvl1Response> {
                override fun onResponse(
                    call: Call<GetCategoryLvl1Response>,
                    response: Response<GetCategoryLvl1Response>
                ) {
                    if (response.isSuccessful) {
                        // A 204 or 205 status makes body() return null, and that null is posted
                        // unchanged.
                        data.value = response.body()
                    } else {
                        // Error statuses get an empty list and false, the same fallback as
                        // onFailure, so observers cannot tell the two cases apart.
                        data.value = GetCategoryLvl1Response(ArrayList(), false)
                    }
                    Log.d("ShoppingRepo", "Get Category Level 1 : ${response.code()} ${response.message()}")
                }

                override fun onFailure(call: Call<GetCategoryLvl1Response>, t: Throwable) {
                    Log.d("ShoppingRepo", "Get Category Level 1 failed : ${t.message}")
                    data.value = GetCategoryLvl1Response(ArrayList(), false)
                }
            })

        return data
    }

    /**
     * token, page and size are forwarded unchanged, nulls included, and the API interface decides
     * how nulls are encoded.
     */
    fun getCollections(token: String?, page: Int?, size: Int?): MutableLiveData<GetCollectionsResponse>{
        val data = MutableLiveData<GetCollectionsResponse>()

        RetrofitClient(catalogUrl).getInstance().getCollections(token, page, size)
            .enqueue(object : Callback<GetCollectionsResponse> {
                override fun onFailure(call: Call<GetCollectionsResponse>, t: Throwable) {
                    Log.d("ShoppingRepo", "Get Collections failed : ${t.message}")
                    data.value = GetCollectionsResponse(ArrayList(), false)
                }

                override fun onResponse(
                    call: Call<GetCollectionsResponse>,
                    response: Response<GetCollectionsResponse>
                ) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    } else {
                        data.value = GetCollectionsResponse(ArrayList(), false)
                    }
                    // Logs the full request URL rather than the status message, so any query
                    // parameters appear in the log.
                    Log.d("ShoppingRepo", "Get Collections : ${response.code()} ${call.request().url}")
                }

            })

        return data
    }

    fun getSubCollectionById(id: String): MutableLiveData<SubCollectionByIdResponse> {
        val data = MutableLiveData<SubCollectionByIdResponse>()

        RetrofitClient(catalogUrl).getInstance().getSubCollectionById(id)
            .enqueue(object: Callback<SubCollectionByIdResponse> {
                override fun onFailure(call: Call<SubCollectionByIdResponse>, t: Throwable) {
                    Log.d("ShoppingRepo", "Get sub Collection by id failed : ${t.message}")
                    // The fallback here passes null as the first argument instead of an empty
                    // list, so observers must null-check it.
                    data.value = SubCollectionByIdResponse(null, false)
                }

                override fun onResponse(
                    call: Call<SubCollectionByIdResponse>,
                    response: Response<SubCollectionByIdResponse>
                ) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    } else {
                        data.value = SubCollectionByIdResponse(null, false)
                    }
                    Log.d("ShoppingRepo", "Get sub Collection by id : ${response.code()} ${response.message()}")
                }

            })

        return data
    }

    fun getSales(token: String?): MutableLiveData<GetSaleResponse> {
        val data = MutableLiveData<GetSaleResponse>()

        RetrofitClient(catalogUrl).getInstance().getSales(token)
            .enqueue(object : Callback<GetSaleResponse>{
                override fun onFailure(call: Call<GetSaleResponse>, t: Throwable) {
                    Log.d("ShoppingRepo", "Get sales failed : ${t.message}")
                    // A transport failure posts null as the first argument, while an error status
                    // below posts an empty list, so observers of getSales must handle both.
                    data.value = GetSaleResponse(null, false)
                }

                override fun onResponse(
                    call: Call<GetSaleResponse>,
                    response: Response<GetSaleResponse>
                ) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    } else {
                        data.value = GetSaleResponse(ArrayList(), false)
                    }
                    Log.d("ShoppingRepo", "Get sale : ${response.code()} ${response.message()}")
                }

            })

        return data
    }
}
