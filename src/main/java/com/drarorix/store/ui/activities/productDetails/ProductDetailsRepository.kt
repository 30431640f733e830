/*
 * Wraps the product-details network calls. Each public method builds a Retrofit client for one of
 * two base URLs, enqueues one asynchronous request, and returns a new MutableLiveData. That
 * LiveData receives exactly one value when the request finishes. A successful response passes its
 * parsed body through, while HTTP errors and transport failures become fallback response objects,
 * so observers get a value instead of an exception. Catalog, recommendation and review reads go to
 * the catalog host; cart, wishlist and size-profile calls go to the entity host. Apart from the
 * two base URL strings, no state is shared, so the methods can be called in any order.
 */
package com.drarorix.store.ui.activities.productDetails

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToCartResponse
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetRecommendedProductResponse
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.model.sizeProfile.SizeProfileResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no per-request state, so one instance can serve repeated and overlapping calls; each call
 * gets its own LiveData.
 */
class ProductDetailsRepository {
    /**
     * Base URL for the cart, wishlist and size-profile calls.
     */
    private val entityUrl = "https://entity.store.example/api/"
    /**
     * Base URL for the catalog, recommendation and review calls.
     */
    private val catalogUrl = "https://catalog2.store.example/api/"
    /**
     * Returns an empty LiveData at once and fills it later from the callback, so callers must
     * observe it rather than read value right away. LiveData keeps its last value, so an observer
     * attached after the response arrives still receives it.
     */
    fun getCatalogInfoById(id:String) : MutableLiveData<GetCatalogInfoByIdResponse>{
        val data : MutableLiveData<GetCatalogInfoByIdResponse> = MutableLiveData()
        // A new RetrofitClient is constructed on every call; the id goes to the service method
        // unchanged.
        RetrofitClient(catalogUrl).getInstance().getCatalogInfoById(id)
            .enqueue(object: Callback<GetCatalogInfoByIdResponse>{
            override fun onResponse(
                call: Call<GetCatalogInfoByIdResponse>,
                response: Response<GetCatalogInfoByIdResponse>
            ) {
                // Logs every HTTP response before the status check, including successful ones.
                Log.d("PdpRepository","Get catalog info by id : ${call.request().url} ${response.code()} ${ErrorUtils.parseError(response)}")
                if(response.isSuccessful){
                    // Uses setValue, so the callback must run on the main thread, which is where
                    // Retrofit delivers callbacks on Android by default. A 2xx response with an
                    // empty body publishes null.
                    data.value = response.body()
                }else{
                    // A non-2xx status publishes the same fallback as the transport-failure path,
                    // so observers cannot tell the two apart.
                    data.value = GetCatalogInfoByIdResponse(null,false)
                }
            }

            // Reached when no usable HTTP response exists, for example no connection, a timeout,
            // or a body that cannot be converted.
            override fun onFailure(call: Call<GetCatalogInfoByIdResponse>, t: Throwable) {
                data.value = GetCatalogInfoByIdResponse(null,false)
                Log.d("PdpRepository","Get catalog info by id failed ${t.message}")
            }
        })
        // The request is still in flight here, so the returned LiveData is usually empty at this
        // point.
        return data
    }
    /**
     * Follows the same pattern as getCatalogInfoById against the catalog host, but logs only on
     * transport failure.
     */
    fun getRecommendedProductsByCatalogId(catalogId:String):MutableLiveData<GetRecommendedProductResponse>{
        val data:MutableLiveData<GetRecommendedProductResponse> = MutableLiveData()
        RetrofitClient(catalogUrl).getInstance().getRecommendedProductsByCatalogId(catalogId).enqueue(object :Callback<GetRecommendedProductResponse>{
            override fun onResponse(
                call: Call<GetRecommendedProductResponse>,
                response: Response<GetRecommendedProductResponse>
            ) {
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    // Unlike the other response types, this fallback takes false first and null
                    // second.
                    data.value = GetRecommendedProductResponse(false,null)
                }
            }

            override fun onFailure(call: Call<GetRecommendedProductResponse>, t: Throwable) {
                data.value = GetRecommendedProductResponse(false,null)
                Log.d("PdpRepository","Get catalog by ids failed ${t.message}")
            }

        })
        return data
    }
    /**
     * The token and id are passed to the service method in that order, unchanged.
     */
    fun getCatalogReviews(token:String,id:String):MutableLiveData<GetReviewStoryResponse>{
        val data :MutableLiveData<GetReviewStoryResponse> = MutableLiveData()
        RetrofitClient(catalogUrl).getInstance().getCatalogReviews(token,id).enqueue(object : Callback<GetReviewStoryResponse>{
            // The order in which the two callback methods are declared does not matter; Retrofit
            // calls exactly one of them per request.
            override fun onFailure(call: Call<GetReviewStoryResponse>, t: Throwable) {
                data.value = GetReviewStoryResponse(null,false)
                Log.d("PdpRepository","Get review by id failed ${t.message}")
            }

            override fun onResponse(
                call: Call<GetReviewStoryResponse>,
                response: Response<GetReviewStoryResponse>
            ) {
                Log.d("PdpRepository","Get review by id : ${call.request().url} ${response.code()} ${ErrorUtils.parseError(response)}")
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    data.value = GetReviewStoryResponse(null,false)
                }
            }
        })
        return data
    }
    /**
     * The only method whose fallbacks carry a message. HTTP errors pass along the text from
     * ErrorUtils, and transport failures use a fixed network-error sentence.
     */
    fun addToCart(token:String, addToCartRequestBody: AddToCartRequestBody):MutableLiveData<AddToCartResponse>{
        val data : MutableLiveData<AddToCartResponse> = MutableLiveData()
        RetrofitClient(entityUrl).getInstance().addToCart(token,addToCartRequestBody).enqueue(object :
            Callback<AddToCartResponse>{
            override fun onResponse(
                call: Call<AddToCartResponse>,
                response: Response<AddToCartResponse>
            ) {
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    val error = ErrorUtils.parseError(response)
                    // The third argument holds the parsed error text, so observers see the
                    // server-side reason instead of just a false flag.
                    data.value = AddToCartResponse(null,false,error)
                    Log.d("PdpRepository","Add to cart : ${response.code()} ${ErrorUtils.parseError(response)}")
                }
            }

            override fun onFailure(call: Call<AddToCartResponse>, t: Throwable) {
                // No HTTP response exists here, so a fixed message stands in for the server's
                // error text.
                data.value = AddToCartResponse(null,false,"Network error, please try again.")
                Log.d("PdpRepository","Add to cart failed ${t.message}")
            }
        })
        return data
    }
    /**
     * Differs from addToWishList only in the request type and the service method it calls; the
     * response handling and the fallback are the same.
     */
    fun addToWishListV2(token: String,addToWishListRequestV2: AddToWishListRequestV2):MutableLiveData<AddToWishListResponse>{
        val data : MutableLiveData<AddToWishListResponse> = MutableLiveData()
        RetrofitClient(entityUrl).getInstance().addToWishListv2(token,addToWishListRequestV2).enqueue(object :
            Callback<AddToWishListResponse>{
            override fun onResponse(
                call: Call<AddToWishListResponse>,
                response: Response<AddToWishListResponse>
            ) {
                // Logs the status and reason phrase of every response, successful or not.
                Log.d("PdpRepository","Add to wishlist : ${response.code()} ${response.message()}")
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    Log.d("PdpRepository","Add to wishlist : ${response.code()} ${ErrorUtils.parseError(response)}")
                    ErrorUtils.parseError(response)
                    // Both HTTP errors and transport failures publish AddToWishListResponse(false,
                    // false).
                    data.value = AddToWishListResponse(false,false)
                }
            }

            override fun onFailure(call: Call<AddToWishListResponse>, t: Throwable) {
                data.value = AddToWishListResponse(false,false)
                Log.d("PdpRepository","Add to wishlist failed ${t.message}")
            }
        })
        return data
    }
    /**
     * Sends an AddToWishListRequest to the entity host and publishes the body, or the (false,
     * false) fallback on any error.
     */
    fun addToWishList(token: String,addToWishListRequest: AddToWishListRequest):MutableLiveData<AddToWishListResponse>{
        val data : MutableLiveData<AddToWishListResponse> = MutableLiveData()
        RetrofitClient(entityUrl).getInstance().addToWishList(token,addToWishListRequest).enqueue(object :
            Callback<AddToWishListResponse>{
            override fun onResponse(
                call: Call<AddToWishListResponse>,
                response: Response<AddToWishListResponse>
            ) {
                Log.d("PdpRepository","Add to wishlist : ${response.code()} ${response.message()}")
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    Log.d("PdpRepository","Add to wishlist : ${response.code()} ${ErrorUtils.parseError(response)}")
                    ErrorUtils.parseError(response)
                    data.value = AddToWishListResponse(false,false)
                }
            }

            override fun onFailure(call: Call<AddToWishListResponse>, t: Throwable) {
                data.value = AddToWishListResponse(false,false)
                Log.d("PdpRepository","Add to wishlist failed ${t.message}")
            }
        })
        return data
    }
    /**
     * Removal takes the same AddToWishListRequest type as addToWishList and reports through
     * AddToWishListResponse, with the same (false, false) fallback on failure.
     */
    fun deleteFromWishList(token: String,addToWishListRequest: AddToWishListRequest):MutableLiveData<AddToWishListResponse>{
        val data : MutableLiveData<AddToWishListResponse> = MutableLiveData()
        RetrofitClient(entityUrl).getInstance().deleteFromWishList(token,addToWishListRequest).enqueue(object :
            Callback<AddToWishListResponse>{
            override fun onResponse(
                call: Call<AddToWishListResponse>,
                response: Response<AddToWishListResponse>
            ) {
                Log.d("PdpRepository","delete from wishlist : ${response.code()} ${response.message()}")
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    Log.d("PdpRepository","delete from wishlist : ${response.code()} ${ErrorUtils.parseError(response)}")
                    ErrorUtils.parseError(response)
                    data.value = AddToWishListResponse(false,false)
                }
            }

            override fun onFailure(call: Call<AddToWishListResponse>, t: Throwable) {
                data.value = AddToWishListResponse(false,false)
                Log.d("PdpRepository","delete from wishlist failed ${t.message}")
            }
        })
        return data
    }
    /**
     * The only entity-host call here that takes no token; it needs just the id.
     */
    fun getSizeProfile(id:String):MutableLiveData<SizeProfileResponse>{
        val data:MutableLiveData<SizeProfileResponse> = MutableLiveData()
        RetrofitClient(entityUrl).getInstance().getSizeProfile(id).enqueue(object :
            Callback<SizeProfileResponse>{
            override fun onResponse(
                call: Call<SizeProfileResponse>,
                response: Response<SizeProfileResponse>
            ) {
                // As with the catalog read, this log runs before the success check, so every
                // response is logged.
                Log.d("PdpRepository","Get size profile info by id : ${call.request().url} ${response.code()} ${ErrorUtils.parseError(response)}")
                if(response.isSuccessful){
                    data.value = response.body()
                }else{
                    // HTTP errors and transport failures both publish SizeProfileResponse(null,
                    // false).
                    data.value = SizeProfileResponse(null,false)
                }
            }

            override fun onFailure(call: Call<SizeProfileResponse>, t: Throwable) {
                data.value = SizeProfileResponse(null,false)
                Log.d("PdpRepository","Get size profile info by id failed ${t.message}")
            }

        })
        // Like every method here, returns before the callback has set a value.
        return data
    }
}
