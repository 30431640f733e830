/*
 * Fetches catalog data over HTTP for the third-level category screen and returns each result as
 * its own MutableLiveData. Every method builds a service from a new RetrofitClient on the same
 * base URL, enqueues one asynchronous call and returns the LiveData at once, while it is still
 * empty. The callback later sets either the parsed body or a fallback object built with false. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.drarorix.store.ui.activities.categoryLevel3

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCategoryLevel3Response
import com.drarorix.store.model.GetProductByCategoryIdResponse
import com.drarorix.store.model.brandwisesearchmodels.AddProductResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryLevel3Repository {
    /**
     * Base URL given to every RetrofitClient in this class. Retrofit requires a base URL to end
     * with a slash, so that relative endpoint paths resolve under /api/.
     */
    private val catalogUrl: String = "https://catalog2.shop.example/api/"

    /**
     * Returns before the request completes, so observers first see no value. Retrofit then calls
     * exactly one of onResponse or onFailure, so exactly one value is set per call.
     */
    fun getCategoryLevel3(id: String): MutableLiveData<GetCategoryLevel3Response> {
        val responseLiveData = MutableLiveData<GetCategoryLevel3Response>()
        val apiInterface = RetrofitClient(catalogUrl).getInstance().getCategoryLevel3(id)

        apiInterface.enqueue(object : Callback<GetCategoryLevel3Response?> {
            override fun onResponse(
                call: Call<GetCategoryLevel3Response?>,
                response: Response<GetCategoryLevel3Response?>
            ) {
                // isSuccessful means an HTTP code from 200 to 299. A successful response can still
                // have a null body, and that null is set as the value, so observers must check for
                // it.
                if (response.isSuccessful) {
                    // Setting value directly requires this callback to run on the main thread. The
                    // LiveData would reject the assignment from a background thread.
                    responseLiveData.value = response.body()
                } else {
                    // An error status and a network failure (onFailure) produce the same fallback.
                    // Observers therefore cannot tell them apart from the value alone, only from
                    // the logs.
                    responseLiveData.value = GetCategoryLevel3Response(ArrayList(), false)
                }
                // call.request() prints the method and full URL, so the requested id appears in
                // the log line.
                Log.d("CategoryRepo", "Get category level 3 : " + response.code() + " " + call.request())
            }

            override fun onFailure(call: Call<GetCategoryLevel3Response?>, t: Throwable) {
                responseLiveData.value = GetCategoryLevel3Response(ArrayList(), false)
                Log.d("CategoryRepo", "Get category level 3 failed : " + t.message)
            }
        })

        return responseLiveData
    }


    /**
     * sort, page and brandName may be null and are forwarded as given. Their effect on the request
     * depends on the service method they are passed to.
     */
    fun getProductsByCategoryId(id: String,
                                sort: Int?,
                                page: Int?,
                                brandName:ArrayList<String>?): MutableLiveData<GetProductByCategoryIdResponse> {
        val responseLiveData = MutableLiveData<GetProductByCategoryIdResponse>()
        val apiInterface = RetrofitClient(catalogUrl).getInstance().getProductsByCategoryId(id,sort,page,brandName)

        apiInterface.enqueue(object : Callback<GetProductByCategoryIdResponse?> {
            override fun onResponse(
                call: Call<GetProductByCategoryIdResponse?>,
                response: Response<GetProductByCategoryIdResponse?>
            ) {
                if (response.isSuccessful) {
                    responseLiveData.value = response.body()
                } else {
                    // This fallback passes null where getCategoryLevel3 passes an empty list.
                    // Observers of this LiveData must null-check that field.
                    responseLiveData.value = GetProductByCategoryIdResponse(null, false)
                }
                Log.d("CategoryRepo", "Get product by category level 3 : " + response.code() + " " + call.request())
            }

            override fun onFailure(call: Call<GetProductByCategoryIdResponse?>, t: Throwable) {
                responseLiveData.value = GetProductByCategoryIdResponse(null, false)
                Log.d("CategoryRepo", "Get product by category level 3 failed : " + t.message)
            }
        })

        return responseLiveData
    }


    fun getCatalogByIds(id: String): MutableLiveData<GetCatalogByIdsResponse> {
        val responseLiveData = MutableLiveData<GetCatalogByIdsResponse>()
        val apiInterface = RetrofitClient(catalogUrl).getInstance().getCatalogByIds(id)

        apiInterface.enqueue(object : Callback<GetCatalogByIdsResponse?> {
            override fun onResponse(call: Call<GetCatalogByIdsResponse?>, response: Response<GetCatalogByIdsResponse?>) {
                if (response.isSuccessful) {
                    responseLiveData.value = response.body()
                } else {
                    responseLiveData.value = GetCatalogByIdsResponse(null, false)
                }
                // On an error response body() is null. Kotlin's toString on a null receiver yields
                // the text "null", so this log line does not throw.
                Log.d("CategoryRepo", "Get catalog by ids : " + response.code() + " " + response.body().toString())
            }

            override fun onFailure(call: Call<GetCatalogByIdsResponse?>, t: Throwable) {
                responseLiveData.value = GetCatalogByIdsResponse(null, false)
                Log.d("CategoryRepo", "Get catalog by ids failed : " + t.message)
            }
        })

        return responseLiveData
    }

    /**
     * Takes the same kind of id string as getCatalogByIds but parses the reply as
     * AddProductResponse. Its fallback carries an empty list instead of null.
     */
    fun getCatalogsAsAddProducts(id: String): MutableLiveData<AddProductResponse> {
        val responseLiveData = MutableLiveData<AddProductResponse>()
        val apiInterface = RetrofitClient(catalogUrl).getInstance().getCatalogsAsAddProducts(id)

        apiInterface.enqueue(object : Callback<AddProductResponse?> {
            override fun onResponse(call: Call<AddProductResponse?>, response: Response<AddProductResponse?>) {
                if (response.isSuccessful) {
                    responseLiveData.value = response.body()
                } else {
                    responseLiveData.value = AddProductResponse(ArrayList(), false)
                }
                Log.d("CategoryRepo", "Get catalog by ids : " + response.code() + " " + response.body().toString())
            }

            override fun onFailure(call: Call<AddProductResponse?>, t: Throwable) {
                responseLiveData.value = AddProductResponse(ArrayList(), false)
                Log.d("CategoryRepo", "Get catalog by ids failed : " + t.message)
            }
        })

        return responseLiveData
    }
    /**
     * Each page is a separate request with its own LiveData. The caller pages by calling again
     * with the next page number and observing the new result.
     */
    fun getSaleItems(page: Int, saleId: String): MutableLiveData<GetCatalogByIdsResponse> {
        val responseLiveData = MutableLiveData<GetCatalogByIdsResponse>()
        val apiInterface = RetrofitClient(catalogUrl).getInstance().getSaleItems(page,saleId)

        apiInterface.enqueue(object : Callback<GetCatalogByIdsResponse?> {
            // The order in which the callbacks are declared does not matter, because Retrofit
            // picks the callback by outcome.
            override fun onFailure(call: Call<GetCatalogByIdsResponse?>, t: Throwable) {
                responseLiveData.value = GetCatalogByIdsResponse(null, false)
                Log.d("CategoryRepo", "Get sale items failed : " + t.message)
            }

            override fun onResponse(call: Call<GetCatalogByIdsResponse?>, response: Response<GetCatalogByIdsResponse?>) {
                if (response.isSuccessful) {
                    responseLiveData.value = response.body()
                } else {
                    responseLiveData.value = GetCatalogByIdsResponse(null, false)
                }
                Log.d("CategoryRepo", "Get catalog by ids : " + response.code() + " " + response.body().toString())
            }

        })

        return responseLiveData
    }
}
