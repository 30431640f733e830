/*
 * Makes the notification service's HTTP calls through RetrofitClient. getNotifications returns a
 * MutableLiveData at once and fills it later from the Retrofit callback. Success posts the
 * response body. An HTTP error posts a failed response with the parsed error text, and a network
 * failure posts one with internetConnectionMessage. postDetails and deleteToken send device
 * details or a token to remove, and only log the outcome.
 */
package com.drarorix.store.ui.activities.notification

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.NotificationResponse
import com.drarorix.store.notificationservice.DeleteTokenJson
import com.drarorix.store.notificationservice.UserAndDeviceDetails
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationRepository {
    /**
     * This is the error text posted when the request itself fails, as opposed to an HTTP error
     * status.
     */
    val internetConnectionMessage = "Check your internet connection"

    //Notification url
    private val baseUrlNotification = "https://notification.shop.example/api/"

    fun getNotifications(page: Int, id : String): MutableLiveData<NotificationResponse> {
       // The LiveData starts with no value; observers receive one value, once the callback runs.
       val data = MutableLiveData<NotificationResponse>()
        RetrofitClient(baseUrlNotification)
            .getInstance()
            .getNotifications(page, id)
            .enqueue(object : Callback<NotificationResponse> {
                override fun onResponse(
                    call: Call<NotificationResponse>,
                    response: Response<NotificationResponse>
                ) {
                    if (response.isSuccessful) {
                        // body() can be null for a successful status with an empty body;
                        // NotificationActivity skips null values.
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response)
                        println("NotificationResponse ${response.raw()}")
                        // A failed response has success false and no payload; the parsed error
                        // becomes the toast text in NotificationActivity.
                        data.value = NotificationResponse(false, null, errorMessage)
                    }
                }
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    println("NotificationActivity ${t.message}\n${call.request().url}")
                    data.value = NotificationResponse(false, null, internetConnectionMessage)
                }
            })
        return data
    }

    /**
     * Sends the user and device details; the result goes only to the log, and callers receive
     * nothing back.
     */
    fun postDetails(userAndDeviceDetails: UserAndDeviceDetails) {
        println("Posted details for notification $userAndDeviceDetails")
        RetrofitClient(baseUrlNotification)
            .getInstance()
            .postDetails(userAndDeviceDetails)
            .enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if (response.isSuccessful) {
                        Log.d("Notification Service", "${call.request().url} + ${response.body()}")
                    } else {
                        val errorMessage = ErrorUtils.parseError(response)
                        Log.d("Notification Service", "${call.request().url} + ${response.body()} + $errorMessage")
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable) {
                    Log.v("NSDEBUG : " , t.message.toString())
                    println(call.request()?.url)
                }
            })
    }

    /**
     * Asks the service to remove a token; the parsed error text is discarded, and nothing is
     * reported back to the caller.
     */
    fun deleteToken(deleteTokenJson: DeleteTokenJson) {
        println("Remove token: $deleteTokenJson")
        RetrofitClient(baseUrlNotification)
            .getInstance()
            .deleteToken(deleteTokenJson)
            .enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if (response.isSuccessful) {
                        println("Notification Service \n ${call.request().url}  ${response.body()}")
                    } else {
                        ErrorUtils.parseError(response)
                        println("\nNotification Service Error: ${response.raw()}")
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable) {
                    Log.v("NSDEBUG : " , t.message.toString())
                    println(call.request()?.url)
                }
            })
    }

}
