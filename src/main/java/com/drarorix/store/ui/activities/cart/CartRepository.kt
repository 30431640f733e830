/*
 * Wraps the store's cart, checkout, UPI payment, coupon and cash-on-delivery HTTP endpoints as
 * asynchronous Retrofit calls whose results come back through LiveData. Each method builds a
 * RetrofitClient for one of three base URLs, enqueues a single request, and returns a new
 * MutableLiveData at once; that LiveData stays empty until the callback sets one value. A 2xx
 * reply passes the parsed body through. An HTTP error or a transport failure becomes a fallback
 * object of the same type with a false flag, and for most calls an error message, so observers
 * handle one type in every case. The three URL fields are the only state, and no call depends on
 * another having run first.
 */
package com.drarorix.store.ui.activities.cart

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.CartCheckoutResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.ProcessPaytmTxnRequest
import com.drarorix.store.model.ProcessPaytmTxnResponse
import com.drarorix.store.model.UpdateCartItemRequest
import com.drarorix.store.model.cod.CODCartEligibilityResponse
import com.drarorix.store.model.cod.CODCheckoutCartResponse
import com.drarorix.store.model.coupons.GetCouponByCodeResponse
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.model.coupons.SelectedCouponDetailResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no mutable state, so any number of instances behave the same and methods can be called in
 * any order.
 */
class CartRepository {

    /**
     * Base URL for the cart, checkout, coupon apply and delete, COD and selected-coupon-detail
     * calls.
     */
    private val entityUrl = "https://entity.shop.example/api/"
    /**
     * Base URL used only by processUPITxn.
     */
    private val orderUrl = "https://order2.shop.example/api/"
    /**
     * Base URL used by getCoupons and getCouponByCode.
     */
    private val couponUrl = "https://coupon.shop.example/api/"

    /**
     * Loads the cart for userId. The returned LiveData receives either the server's cart or a
     * fallback with a null cart, a false flag and a message.
     */
    fun getCart(
        token: String,
        userId: String
    ): MutableLiveData<GetCartResponse> {

        // A fresh LiveData is made on every call, so observers must attach to the returned
        // instance; a later call never updates an earlier instance.
        val getCartResponse = MutableLiveData<GetCartResponse>()

        // A new RetrofitClient is built for each request, and the token is forwarded exactly as
        // the caller passed it.
        val call: Call<GetCartResponse> = RetrofitClient(entityUrl)
            .instance.getCart(token, userId)

        // enqueue is asynchronous, so this method returns before any reply and the LiveData's
        // value is null until one of the callbacks runs.
        call.enqueue(object : Callback<GetCartResponse> {
            override fun onResponse(
                call: Call<GetCartResponse>,
                response: Response<GetCartResponse>
            ) {
                // isSuccessful means a 2xx code, and body() can still be null, for example on a
                // 204 reply, so observers may get null. Any other code yields
                // GetCartResponse(null, false, message) using the text that ErrorUtils extracts
                // from the error body.
                if (response.isSuccessful)
                    getCartResponse.value = response.body()
                else
                    getCartResponse.value = GetCartResponse(
                        null, false, ErrorUtils.parseError(response)
                    )
            }

            // Called for transport problems such as no connection or a timeout, and when the body
            // cannot be converted; observers get a fixed generic message.
            override fun onFailure(call: Call<GetCartResponse>, t: Throwable) {
                getCartResponse.value = GetCartResponse(
                    null, false, "Something went wrong."
                )
            }

        })

        return getCartResponse
    }

    /**
     * Starts checkout of the cart identified by id, passing source and platform in that order to
     * the API.
     */
    fun cartCheckout(
        token: String,
        id: String,
        source: String,
        platform: String,

        ): MutableLiveData<CartCheckoutResponse> {

        val cartCheckoutResponse = MutableLiveData<CartCheckoutResponse>()

        val call: Call<CartCheckoutResponse> = RetrofitClient(entityUrl)
            .instance.cartCheckout(token, id, source, platform)

        call.enqueue(object : Callback<CartCheckoutResponse> {
            override fun onResponse(
                call: Call<CartCheckoutResponse>,
                response: Response<CartCheckoutResponse>
            ) {
                // Same success and error mapping as getCart, but with CartCheckoutResponse's
                // constructor.
                if (response.isSuccessful)
                    cartCheckoutResponse.value = response.body()
                else
                    cartCheckoutResponse.value = CartCheckoutResponse(
                        null, false, ErrorUtils.parseError(response)
                    )
            }

            // The failure text here asks the user to check the connection, unlike getCart's
            // generic text, so the UI shows different wording for the same kind of failure.
            override fun onFailure(call: Call<CartCheckoutResponse>, t: Throwable) {
                cartCheckoutResponse.value = CartCheckoutResponse(
                    null, false, "Please check your internet connection."
                )
            }

        })

        return cartCheckoutResponse
    }

    /**
     * Sends one item change and returns the resulting cart as GetCartResponse, so the screen can
     * refresh from the same type that getCart produces.
     */
    fun updateCartItem(
        token: String,
        updateCartItemRequest: UpdateCartItemRequest
    ): MutableLiveData<GetCartResponse> {

        val getCartResponse = MutableLiveData<GetCartResponse>()

        val call: Call<GetCartResponse> = RetrofitClient(entityUrl)
            .instance.updateCartItem(token, updateCartItemRequest)

        call.enqueue(object : Callback<GetCartResponse> {
            override fun onResponse(
                call: Call<GetCartResponse>,
                response: Response<GetCartResponse>
            ) {
                if (response.isSuccessful)
                    getCartResponse.value = response.body()
                else
                    getCartResponse.value = GetCartResponse(
                        null, false, ErrorUtils.parseError(response)
                    )
            }

            override fun onFailure(call: Call<GetCartResponse>, t: Throwable) {
                getCartResponse.value = GetCartResponse(
                    null, false, "Something went wrong."
                )
            }

        })

        return getCartResponse
    }

    /**
     * Takes orderId before token, the reverse of every other method here, and sends the request to
     * the order service.
     */
    fun processUPITxn(
        orderId: String,
        token: String
    ): MutableLiveData<ProcessPaytmTxnResponse> {

        val processPaytmTxnResponse = MutableLiveData<ProcessPaytmTxnResponse>()

        // The order id is wrapped in a ProcessPaytmTxnRequest body, not sent as a path or query
        // value.
        val call: Call<ProcessPaytmTxnResponse> = RetrofitClient(orderUrl)
            .instance.processUPITransaction(
                token, ProcessPaytmTxnRequest(orderId)
            )

        call.enqueue(object : Callback<ProcessPaytmTxnResponse> {
            override fun onResponse(
                call: Call<ProcessPaytmTxnResponse>,
                response: Response<ProcessPaytmTxnResponse>
            ) {
                // A non-2xx reply yields ProcessPaytmTxnResponse(false, null) with no parsed error
                // text, the same object onFailure produces, so observers cannot tell the two
                // apart.
                if (response.isSuccessful)
                    processPaytmTxnResponse.value = response.body()
                else
                    processPaytmTxnResponse.value = ProcessPaytmTxnResponse(
                        false, null
                    )
            }

            override fun onFailure(call: Call<ProcessPaytmTxnResponse>, t: Throwable) {
                processPaytmTxnResponse.value = ProcessPaytmTxnResponse(
                    false, null
                )

                // Only the transport failure is logged; HTTP errors from onResponse leave no log
                // line.
                Log.d("CartRepo", "process paytm request failed: ${t.message}")
            }

        })

        return processPaytmTxnResponse
    }

    /**
     * Lists the coupons for the token's user from the coupon service.
     */
    fun getCoupons(
        token: String
    ): MutableLiveData<GetCouponsResponse> {

        val couponsResponse = MutableLiveData<GetCouponsResponse>()

        val call: Call<GetCouponsResponse> = RetrofitClient(couponUrl)
            .instance.getCoupons(token)

        call.enqueue(object : Callback<GetCouponsResponse> {
            override fun onResponse(
                call: Call<GetCouponsResponse>,
                response: Response<GetCouponsResponse>
            ) {
                // The log line below runs after either branch and records the status code, the
                // status message and the request.
                if (response.isSuccessful)
                    couponsResponse.value = response.body()
                else
                    couponsResponse.value = GetCouponsResponse(
                        null, false, ErrorUtils.parseError(response)
                    )

                Log.d("CartRepo", "get coupons : ${response.code()} ${response.message()} ${call.request()}")
            }

            // Transport failure yields a null list, a false flag and the connection message, and
            // is logged with the exception text.
            override fun onFailure(call: Call<GetCouponsResponse>, t: Throwable) {
                couponsResponse.value = GetCouponsResponse(
                    null, false, "Please check your internet connection."
                )
                Log.d("CartRepo", "get coupons : failed: ${t.message}")

            }

        })

        return couponsResponse
    }

    /**
     * Sends the caller's map as the request body unchanged; the reply is a full cart as
     * GetCartResponse.
     */
    fun applyCoupon(
        token: String,
        userId: String,
        body: HashMap<String, Any>
    ): MutableLiveData<GetCartResponse> {

        val getCartResponse = MutableLiveData<GetCartResponse>()

        val call: Call<GetCartResponse> = RetrofitClient(entityUrl)
            .instance.applyCoupon(token, userId, body)

        call.enqueue(object : Callback<GetCartResponse> {
            override fun onResponse(
                call: Call<GetCartResponse>,
                response: Response<GetCartResponse>
            ) {
                if (response.isSuccessful)
                    getCartResponse.value = response.body()
                else
                    getCartResponse.value = GetCartResponse(
                        null, false, ErrorUtils.parseError(response)
                    )

                // parseError runs a second time here just for the log, and this happens on success
                // too.
                Log.d(
                    "CartRepo", "apply coupon $body : ${response.code()} " +
                            "${ErrorUtils.parseError(response)} ${call.request()}"
                )
            }

            override fun onFailure(call: Call<GetCartResponse>, t: Throwable) {
                getCartResponse.value = GetCartResponse(
                    null, false, "Something went wrong."
                )
                Log.d("CartRepo", "apply coupon $body : failed: ${t.message}")
            }

        })

        return getCartResponse
    }

    /**
     * Removes the coupon from userId's cart and returns only a generic ApiResponse.
     */
    fun deleteCoupon(
        token: String,
        userId: String,
    ): MutableLiveData<ApiResponse> {

        val apiResponse = MutableLiveData<ApiResponse>()

        val call: Call<ApiResponse> = RetrofitClient(entityUrl)
            .instance.deleteCoupon(
                token,
                userId
            )

        call.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(
                call: Call<ApiResponse>,
                response: Response<ApiResponse>
            ) {
                // ApiResponse takes its flag first and its message third, e.g. ApiResponse(false,
                // null, msg), while GetCartResponse puts the flag second, so swapping these
                // positional arguments would put values in the wrong fields.
                if (response.isSuccessful)
                    apiResponse.value = response.body()
                else
                    apiResponse.value = ApiResponse(
                        false, null, ErrorUtils.parseError(response)
                    )

                Log.d(
                    "CartRepo", "delete coupon : ${response.code()} " +
                            "${ErrorUtils.parseError(response)} ${call.request()}"
                )
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                apiResponse.value = ApiResponse(
                    false, null, "Something went wrong."
                )
                Log.d("CartRepo", "delete coupon : failed: ${t.message}")
            }

        })

        return apiResponse
    }

    /**
     * Looks up a single coupon by the entered code on the coupon service.
     */
    fun getCouponByCode(
        token: String,
        code: String
    ): MutableLiveData<GetCouponByCodeResponse> {

        val getCouponByCodeResponse = MutableLiveData<GetCouponByCodeResponse>()

        val call: Call<GetCouponByCodeResponse> = RetrofitClient(couponUrl)
            .instance.getCouponByCode(token, code)

        call.enqueue(object : Callback<GetCouponByCodeResponse> {
            override fun onResponse(
                call: Call<GetCouponByCodeResponse>,
                response: Response<GetCouponByCodeResponse>
            ) {
                // GetCouponByCodeResponse follows the same flag-first order as ApiResponse, so the
                // failure object is (false, null, message).
                if (response.isSuccessful)
                    getCouponByCodeResponse.value = response.body()
                else
                    getCouponByCodeResponse.value = GetCouponByCodeResponse(
                        false, null, ErrorUtils.parseError(response)
                    )

                Log.d(
                    "CartRepo", "get coupon : ${response.code()} " +
                            "${ErrorUtils.parseError(response)} ${call.request()}"
                )
            }

            override fun onFailure(call: Call<GetCouponByCodeResponse>, t: Throwable) {
                getCouponByCodeResponse.value = GetCouponByCodeResponse(
                    false, null, "Please check your internet connection."
                )
                Log.d("CartRepo", "get coupon : failed: ${t.message}")
            }

        })

        return getCouponByCodeResponse
    }

    /**
     * Asks the entity service about cash on delivery for the token's cart; the Call is enqueued
     * straight from the builder chain.
     */
    fun checkCOD( // checking COD in the cart
        token: String,
    ): MutableLiveData<CODCartEligibilityResponse> {
        val codCartEligibilityResponse = MutableLiveData<CODCartEligibilityResponse>()

        RetrofitClient(entityUrl)
            .instance
            .checkCOD(token)
            .enqueue(object : Callback<CODCartEligibilityResponse> {
                override fun onResponse(
                    call: Call<CODCartEligibilityResponse>,
                    response: Response<CODCartEligibilityResponse>
                ) {
                    // Both a non-2xx reply and onFailure below set
                    // CODCartEligibilityResponse(false, null), with no message and no log, so
                    // observers see one outcome for both cases.
                    if (response.isSuccessful) {
                        codCartEligibilityResponse.value = response.body()
                    } else {
                        codCartEligibilityResponse.value = CODCartEligibilityResponse(false, null)
                    }
                }

                override fun onFailure(
                    call: Call<CODCartEligibilityResponse>,
                    t: Throwable
                ) {
                    codCartEligibilityResponse.value = CODCartEligibilityResponse(false, null)
                }
            })

        return codCartEligibilityResponse
    }

    /**
     * Checks out the cart as COD, forwarding userId, request_id and the cod flag unchanged.
     */
    fun checkoutCOD( // cart checkout
        token: String,
        userId: String,
        request_id: String,
        cod: Boolean,
        platform: String,
        source: String
    ): MutableLiveData<CODCheckoutCartResponse> {
        val codCheckoutCartResponse = MutableLiveData<CODCheckoutCartResponse>()

        // The API takes platform before source here, the reverse of cartCheckout's source then
        // platform.
        RetrofitClient(entityUrl)
            .instance
            .checkoutCODCart(token, userId, request_id, cod, platform, source)
            .enqueue(object : Callback<CODCheckoutCartResponse> {
                override fun onResponse(
                    call: Call<CODCheckoutCartResponse>,
                    response: Response<CODCheckoutCartResponse>
                ) {
                    // As in checkCOD, errors and transport failures both become (false, null) with
                    // nothing logged.
                    if (response.isSuccessful) {
                        codCheckoutCartResponse.value = response.body()
                    } else {
                        codCheckoutCartResponse.value = CODCheckoutCartResponse(false, null)
                    }
                }

                override fun onFailure(
                    call: Call<CODCheckoutCartResponse>,
                    t: Throwable
                ) {
                    codCheckoutCartResponse.value = CODCheckoutCartResponse(false, null)
                }
            })

        return codCheckoutCartResponse
    }

    /**
     * Fetches details for a chosen coupon from the entity service, not from the coupon service
     * that getCoupons and getCouponByCode use.
     */
    fun getSelectedCouponDetail(
        token: String,
        body: SelectedCouponDetailBody
    ): MutableLiveData<SelectedCouponDetailResponse> {
        val getSelectedCouponDetailResponse = MutableLiveData<SelectedCouponDetailResponse>()

        RetrofitClient(entityUrl)
            .instance
            .selectedCouponDetails(token, body)
            .enqueue(object : Callback<SelectedCouponDetailResponse> {
                override fun onResponse(
                    call: Call<SelectedCouponDetailResponse>,
                    response: Response<SelectedCouponDetailResponse>
                ) {
                    if (response.isSuccessful) {
                        getSelectedCouponDetailResponse.value = response.body()
                    } else {
                        getSelectedCouponDetailResponse.value = SelectedCouponDetailResponse(false, null)
                    }

                    // Uses the same "get coupon" text as getCouponByCode, so the two requests can
                    // only be told apart in the log by the request that is printed.
                    Log.d(
                        "CartRepo", "get coupon : ${response.code()} " +
                                "${ErrorUtils.parseError(response)} ${call.request()}"
                    )
                }

                // Transport failure sets the same (false, null) object as an HTTP error and is not
                // logged.
                override fun onFailure(
                    call: Call<SelectedCouponDetailResponse>,
                    t: Throwable
                ) {
                    getSelectedCouponDetailResponse.value = SelectedCouponDetailResponse(false, null)
                }
            })


        // Returned while still empty; it is filled when the callback runs.
        return getSelectedCouponDetailResponse
    }

}
