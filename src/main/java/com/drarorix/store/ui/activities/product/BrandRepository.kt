/*
 * Wraps the catalog and product HTTP endpoints as LiveData for the product screens. Each method
 * builds a Retrofit API from one of two base URLs, enqueues a single asynchronous call and returns
 * a new MutableLiveData at once. The value arrives later, from the callback. A successful response
 * stores its body, while an HTTP error or a transport failure stores a fallback object whose
 * second constructor argument is false, so each call yields one value either way. Required
 * arguments are forced with !!, so a null one throws in the caller before any request is sent.
 */
package com.drarorix.store.ui.activities.product

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.GetBrandProductSearchResponse
import com.drarorix.store.model.GetBrandsResponse
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.brandwisesearchmodels.AddProductResponse
import com.drarorix.store.model.brandwisesearchmodels.SearchProductResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state besides the two base URLs. Every method constructs its own RetrofitClient from
 * one of them instead of sharing an instance.
 */
class BrandRepository {

    /**
     * Only getBrands uses this base URL.
     */
    private val catalogUrl = "https://directory.shop.example/api/"
    /**
     * Every method other than getBrands uses this base URL.
     */
    private val catalogUrlProducts = "https://products.shop.example/api/"

    /**
     * Loads one page of brands. token and page are forced non-null, so a null in either throws a
     * NullPointerException here rather than being reported through the LiveData. size is passed
     * through as nullable.
     */
    fun getBrands(token: String?, page: Int?, size: Int?): MutableLiveData<GetBrandsResponse> {
        val data = MutableLiveData<GetBrandsResponse>()
        val api = RetrofitClient(catalogUrl).getInstance()
        api.getBrands(token!!, page!!, size).enqueue(object : Callback<GetBrandsResponse> {
            override fun onFailure(call: Call<GetBrandsResponse>, t: Throwable) {
                Log.d("ShoppingRepo", "Get Collections failed : ${t.message}")
                // On a transport failure, observers receive an empty list with false instead of no
                // value.
                data.value = GetBrandsResponse(ArrayList(), false)
            }

            override fun onResponse(call: Call<GetBrandsResponse>, response: Response<GetBrandsResponse>) {
                if (response.isSuccessful) {
                    // response.body() is nullable in Retrofit, so a 2xx response with no body
                    // delivers null to observers rather than the fallback object.
                    data.value = response.body()
                } else {
                    data.value = GetBrandsResponse(ArrayList(), false)
                }
                Log.d("ShoppingRepo", "Get Brands : ${response.code()} ${call.request().url}")
            }

        })
        // Returned before the request completes, so it holds no value until one of the callbacks
        // assigns it.
        return data
    }

    /**
     * Loads one page of a single brand's products. All three arguments are forced non-null before
     * the call is built.
     */
    fun getBrandProducts(token: String?, page: Int?, brandId: String?): MutableLiveData<AddProductResponse> {
        val data = MutableLiveData<AddProductResponse>()
        val api = RetrofitClient(catalogUrlProducts).getInstance()
        api.getBrandProducts(token!!, page!!, brandId!!).enqueue(object : Callback<AddProductResponse> {
            override fun onFailure(call: Call<AddProductResponse>, t: Throwable) {
                Log.d("ShoppingRepo", "Get Products failed : ${t.message}")
                data.value = AddProductResponse(ArrayList(), false)
            }

            override fun onResponse(call: Call<AddProductResponse>, response: Response<AddProductResponse>) {
                if (response.isSuccessful) {   
                    data.value = response.body()
                } else {
                    // Non-2xx status codes get the same empty-list fallback as a network failure,
                    // so observers cannot tell the two apart.
                    data.value = AddProductResponse(ArrayList(), false)
                }
                Log.d("ShoppingRepo", "Get Brands : ${response.code()} ${call.request().url}")
            }

        })
        return data
    }


    /**
     * Searches within one brand by query text and sends no token. query, page and brandId must all
     * be non-null.
     */
    fun getSearchedProducts(query: String?, page: Int?, brandId: String?): MutableLiveData<SearchProductResponse> {
        val data = MutableLiveData<SearchProductResponse>()
        val api = RetrofitClient(catalogUrlProducts).getInstance()
        api.getSearchResultBrandProducts(query!!, page!!, brandId!!).enqueue(object : Callback<SearchProductResponse> {
            override fun onResponse(
                call: Call<SearchProductResponse>,
                response: Response<SearchProductResponse>
            ) {
                if (response.isSuccessful) {
                    data.value = response.body()
                    Log.d("Searched Potato","Here")
                }else{
                    // This fallback passes null rather than an empty list, so observers must
                    // null-check the first field on both error paths.
                    data.value = SearchProductResponse(null,false)
                    Log.d("Searched Potato","Failed")
                }
            }

            override fun onFailure(call: Call<SearchProductResponse>, t: Throwable) {
                Log.d("ShoppingRepo", "Get Products failed : ${t.message}")
                data.value = SearchProductResponse(null, false)
            }

        })
        return data
    }

    /**
     * Searches across brands by query text and page only, with no brand filter and no token.
     */
    fun getSearchedBrandProducts(
        query: String?,
        page: Int?
    ): MutableLiveData<GetBrandProductSearchResponse> {
        val data = MutableLiveData<GetBrandProductSearchResponse>()
        val api = RetrofitClient(catalogUrlProducts).getInstance()
        api.getSearchResultBrands(query!!, page!!).enqueue(object : Callback<GetBrandProductSearchResponse> {
            override fun onFailure(call: Call<GetBrandProductSearchResponse>, t: Throwable) {
                Log.d("ShoppingRepo", "Get Products failed : ${t.message}")
                data.value = GetBrandProductSearchResponse(ArrayList(), false)
            }

            override fun onResponse(call: Call<GetBrandProductSearchResponse>, response: Response<GetBrandProductSearchResponse>) {
                if (response.isSuccessful) {   
                    data.value = response.body()
                } else {
                    data.value = GetBrandProductSearchResponse(ArrayList(), false)
                }
                Log.d("ShoppingRepo", "Get Brands : ${response.code()} ${call.request().url}")
            }

        })
        return data
    }
    /**
     * Sends a SaveProductBody with the token. On an error status or a failure, observers receive
     * SaveProductResponse(null, false).
     */
    fun saveProducts(
        token: String?,
        body: SaveProductBody
    ): MutableLiveData<SaveProductResponse> {
        val data = MutableLiveData<SaveProductResponse>()

        val api = RetrofitClient(catalogUrlProducts).getInstance()
        api.saveProduct(token!!,body)
            .enqueue(object : Callback<SaveProductResponse> {
                override fun onResponse(call: Call<SaveProductResponse>, response: Response<SaveProductResponse>) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    }else{
                        data.value = SaveProductResponse(null,false)
                    }
                    // Logs the request body that was sent, not the response, together with the
                    // status code.
                    Log.d(javaClass.simpleName, "edit pebble form onResponse: ${response.code()} ${call.request().body}")
                }

                override fun onFailure(call: Call<SaveProductResponse>, t: Throwable) {
                    data.value = SaveProductResponse(null,false)
                }

            })
        return data
    }

    /**
     * Reuses SaveProductBody as the delete payload, and the result is typed as PostFollowResponse.
     */
    fun deleteProducts(token:String?,body:SaveProductBody):MutableLiveData<PostFollowResponse>{
        val data = MutableLiveData<PostFollowResponse>()

        val api = RetrofitClient(catalogUrlProducts).getInstance()
        api.deleteProducts(token!!,body)
            .enqueue(object : Callback<PostFollowResponse> {
                override fun onResponse(call: Call<PostFollowResponse> , response: Response<PostFollowResponse>) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    }else{
                        // The first argument is false on an HTTP error status but null on a
                        // transport failure, so observers see different shapes for the two error
                        // paths.
                        data.value = PostFollowResponse(false,false)
                    }
                    Log.d(javaClass.simpleName, "edit pebble form onResponse: ${response.code()} ${call.request().body}")
                }

                override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                    data.value = PostFollowResponse(null,false)
                }

            })
        return data
        }


    /**
     * Same flow and fallbacks as getSearchedProducts, but with only query and page and no brand
     * filter.
     */
    fun getAllProducts( query: String?, page: Int?): MutableLiveData<SearchProductResponse> {
        val data = MutableLiveData<SearchProductResponse>()
        val api = RetrofitClient(catalogUrlProducts).getInstance()
        api.getAllProducts(query!!,page!!).enqueue(object : Callback<SearchProductResponse> {
            override fun onResponse(
                call: Call<SearchProductResponse>,
                response: Response<SearchProductResponse>
            ) {
                if (response.isSuccessful) {
                    // A 2xx response with an empty body sets null here, not the
                    // SearchProductResponse(null, false) fallback.
                    data.value = response.body()
                    Log.d("Searched Potato","Here")
                }else{
                    data.value = SearchProductResponse(null,false)
                    Log.d("Searched Potato","Failed")
                }
            }

            override fun onFailure(call: Call<SearchProductResponse>, t: Throwable) {
                Log.d("ShoppingRepo", "Get Products failed : ${t.message}")
                data.value = SearchProductResponse(null, false)
            }

        })
        return data

    }

}
