/*
 * Wraps three asynchronous Retrofit calls (loading an order list, cancelling an order item and
 * posting a review) so each returns a LiveData at once and fills it later from the callback. Each
 * method builds a new RetrofitClient for its base URL and a new MutableLiveData, enqueues the call
 * and returns before any value exists, so callers must observe the result rather than read it. On
 * a transport failure or a non-2xx status, each method sets a substitute response object, so every
 * call ends with one emission.
 */
package com.drarorix.store.ui.activities.orderLists

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.order.CancelOrderRequest
import com.drarorix.store.model.order.CancelOrderResponse
import com.drarorix.store.model.order.GetOrderListRequest
import com.drarorix.store.model.order.GetOrderListResponse
import com.drarorix.store.model.reviewStory.PostReviewRequest
import com.drarorix.store.model.reviewStory.PostReviewResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderListRepository {
    /**
     * Base URL for the order-list and cancel calls.
     */
    private val orderUrl: String = "https://order2.shop.example/api/"
    /**
     * Only postReview uses this host, even though it lives in the order repository.
     */
    private val catalogUrl: String = "https://catalog2.shop.example/api/"

    fun getOrderList(
        token: String,
        getOrderListRequest: GetOrderListRequest
    ): MutableLiveData<GetOrderListResponse> {
        // A new LiveData is made per call; nothing is cached or shared between requests.
        val data = MutableLiveData<GetOrderListResponse>()
        // The enqueue call returns immediately, and the request runs in the background.
        RetrofitClient(orderUrl).getInstance().getOrderList(token, getOrderListRequest)
            .enqueue(object : Callback<GetOrderListResponse> {
                override fun onFailure(call: Call<GetOrderListResponse>, t: Throwable) {
                    // Gives observers a value on network errors instead of leaving the LiveData
                    // unset.
                    data.value = GetOrderListResponse(null, false)
                    Log.d("OrderRepo", "get order list failed ${t.message}")
                }

                override fun onResponse(
                    call: Call<GetOrderListResponse>,
                    response: Response<GetOrderListResponse>
                ) {
                    if (response.isSuccessful) {
                        // A 2xx status can still carry a null body, in which case observers
                        // receive null.
                        data.value = response.body()
                    } else {
                        // Server errors get the same substitute as network failures, so observers
                        // cannot tell the two apart.
                        data.value = GetOrderListResponse(null, false)
                    }
                    Log.d(
                        "OrderRepo",
                        "get order list ${response.code()} page ${getOrderListRequest.page}"
                    )
                }

            })
        // This is still empty here; it is filled only once a callback runs.
        return data
    }

    fun cancelOrderItem(
        token: String,
        cancelOrderRequest: CancelOrderRequest
    ): MutableLiveData<CancelOrderResponse> {
        val data = MutableLiveData<CancelOrderResponse>()
        RetrofitClient(orderUrl).getInstance().cancelOrder(token, cancelOrderRequest)
            .enqueue(object : Callback<CancelOrderResponse> {
                override fun onResponse(
                    call: Call<CancelOrderResponse>,
                    response: Response<CancelOrderResponse>
                ) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    } else {
                        // Both the error status and the network failure below produce this same
                        // object.
                        data.value = CancelOrderResponse(false, false)
                    }
                }

                override fun onFailure(call: Call<CancelOrderResponse>, t: Throwable) {
                    data.value = CancelOrderResponse(false, false)
                }
            })
        return data
    }

    fun postReview(
        token: String, postReviewRequest: PostReviewRequest
    ): MutableLiveData<PostReviewResponse> {
        val data = MutableLiveData<PostReviewResponse>()
        RetrofitClient(catalogUrl).getInstance().postReviewStory(token, postReviewRequest)
            .enqueue(object : Callback<PostReviewResponse> {
                override fun onFailure(call: Call<PostReviewResponse>, t: Throwable) {
                    // Uses a fixed connectivity message for any transport failure.
                    data.value =
                        PostReviewResponse(null, false, "Please check your internet connection")
                    Log.d("OrderRepo", "get order list failed ${t.message}")
                }

                override fun onResponse(
                    call: Call<PostReviewResponse>, response: Response<PostReviewResponse>
                ) {
                    if (response.isSuccessful) {
                        data.value = response.body()
                    } else {
                        // Takes the message from the error response through ErrorUtils, unlike the
                        // other two methods, which drop server error details.
                        data.value = PostReviewResponse(null, false, ErrorUtils.parseError(response))
                    }
                    Log.d("OrderRepo", "get order list${response.code()}")
                }

            })
        return data
    }
}
