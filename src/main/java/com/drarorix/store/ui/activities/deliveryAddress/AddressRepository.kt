/*
 * Address book calls and the pin-code lookup all go through one generic helper. The helper
 * enqueues a Retrofit call and turns its outcome into a single LiveData value. Address calls use
 * the entity service base URL. The lookup passes a full URL built from the pin-code service root
 * plus the code. Each call posts exactly one value, because Retrofit invokes either onResponse or
 * onFailure once per enqueue.
 */
package com.drarorix.store.ui.activities.deliveryAddress

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.GetPinCodeRelatedDetailsResponse
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.address.AddAddressRequest
import com.drarorix.store.model.address.AddAddressResponse
import com.drarorix.store.model.address.EditAddressRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.address.SetAddressRequest
import com.drarorix.store.model.address.SetAddressResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each method starts one request and returns a new LiveData that gets the body, or the given
 * failure value when the request fails.
 */
class AddressRepository {
    private val entityUrl = "https://entity.shop.example/api/"
    private val pinCodeUrl = "https://api.postalpincode.in/pincode/"

    /**
     * A getter, so every read constructs a new RetrofitClient for the entity base URL.
     */
    private val api get() = RetrofitClient(entityUrl).instance

    fun getAddress(userId: String, token: String): LiveData<GetAddressResponse> =
        request(api.getAddresses(token, userId), GetAddressResponse(null, false))

    fun addAddress(token: String, addAddressRequest: AddAddressRequest): LiveData<AddAddressResponse> =
        request(api.addAddress(token, addAddressRequest), AddAddressResponse(null, false))

    fun editAddress(token: String, editAddressRequest: EditAddressRequest): LiveData<PostFollowResponse> =
        request(api.editAddress(token, editAddressRequest), PostFollowResponse(null, false))

    fun deleteAddress(token: String, userId: String, addressId: String): LiveData<PostFollowResponse> =
        request(api.deleteAddress(token, userId, addressId), PostFollowResponse(null, false))

    fun setAddress(token: String, setAddressRequest: SetAddressRequest): LiveData<SetAddressResponse> =
        request(api.setAddress(token, setAddressRequest), SetAddressResponse(false, false))

    // The lookup goes to the postal pin-code service, whose reply is a JSON array; on failure null is posted.
    fun getPinCodeRelatedDetails(pinCode: String): LiveData<List<GetPinCodeRelatedDetailsResponse>> =
        request(api.getPinCodeRelatedDetails(RetrofitClient.backendUrl(pinCodeUrl) + pinCode), null)

    /**
     * Retrofit on Android runs these callbacks on the main thread, which assigning value requires.
     * Example: a 2xx reply with an empty body posts null rather than the failure value, while a
     * 404 or 500 reply posts the failure value.
     */
    private fun <T> request(call: Call<T>, failure: T?): LiveData<T> {
        val liveData = MutableLiveData<T>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                liveData.value = if (response.isSuccessful) response.body() else failure
                // The request URL and status code are logged for every reply, successful or not.
                Log.d("AddressRepository", "${call.request().url} ${response.code()}")
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                liveData.value = failure
                Log.d("AddressRepository", "${call.request().url} failed ${t.message}")
            }
        })
        return liveData
    }
}
