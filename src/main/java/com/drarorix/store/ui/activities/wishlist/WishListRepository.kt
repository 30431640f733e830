/*
 * Fetches a user's wish list from the remote API in two response shapes and hands each result back
 * as LiveData. Each method builds a fresh MutableLiveData, enqueues an asynchronous Retrofit call
 * and returns at once, so the value arrives later through the callback. Network failures and
 * non-successful HTTP statuses both become a placeholder response with success set to false, so
 * observers get one emission per call either way.
 */
package com.drarorix.store.ui.activities.wishlist

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.GetWishlistResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishListRepository {

    /**
     * Base address handed to RetrofitClient; both methods here use it.
     */
    private val entityUrl = "https://entity.shopapi.example/api/"


    fun getWishList(
        token: String,
        userId: String
    ): MutableLiveData<GetWishlistResponse> {
        val wishListLiveData = MutableLiveData<GetWishlistResponse>()
        // A new RetrofitClient is built on every call. Setting value directly inside the callbacks
        // relies on Retrofit's Android default of delivering callbacks on the main thread.
        RetrofitClient(entityUrl).getInstance().getWishList(token, userId).enqueue(object :
            Callback<GetWishlistResponse> {
            override fun onFailure(call: Call<GetWishlistResponse>, t: Throwable) {
                Log.d("WishlistRepo", "Get wish list failed : ${t.message}")
                wishListLiveData.value = GetWishlistResponse(null, success = false)
            }

            override fun onResponse(
                call: Call<GetWishlistResponse>,
                response: Response<GetWishlistResponse>
            ) {
                // Only 2xx codes count as successful, and then the body is emitted as received;
                // any other status emits the same failure placeholder as onFailure.
                if (response.isSuccessful) {
                    wishListLiveData.value = response.body()
                } else {
                    wishListLiveData.value = GetWishlistResponse(null, success = false)
                }
                Log.d(
                    "WishlistRepo",
                    "Get wish list : ${response.code()} ${response.message()} ${call.request()}"
                )
            }
        })
        return wishListLiveData
    }


    fun getWishListV2(
        token: String,
        userId: String
    ): MutableLiveData<GetWishListV2Response> {
        val wishListLiveData = MutableLiveData<GetWishListV2Response>()
        // Same flow as getWishList, only with the V2 endpoint and response type, whose placeholder
        // sets success and payload by name.
        RetrofitClient(entityUrl).getInstance().getWishListV2(token, userId).enqueue(object :
            Callback<GetWishListV2Response> {
            override fun onFailure(call: Call<GetWishListV2Response>, t: Throwable) {
                Log.d("WishlistRepo", "Get wish list failed : ${t.message}")
                wishListLiveData.value = GetWishListV2Response(success = false, payload = null)
            }

            override fun onResponse(
                call: Call<GetWishListV2Response>,
                response: Response<GetWishListV2Response>
            ) {
                if (response.isSuccessful) {
                    wishListLiveData.value = response.body()
                } else {
                    wishListLiveData.value = GetWishListV2Response(success = false, payload = null)
                }
                Log.d(
                    "WishlistRepo",
                    "Get wish list : ${response.code()} ${response.message()} ${call.request()}"
                )
            }
        })
        return wishListLiveData
    }



}
