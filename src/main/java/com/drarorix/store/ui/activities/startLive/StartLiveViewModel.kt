/*
 * Controls the creator's live stream through the CMS service. Start, stop and pin each build a
 * fresh RetrofitClient and hand the call to one shared sender. The sender posts the plain reply
 * text. Error codes and network failures produce only a log line, so a failed call is visible in
 * the log alone.
 */
package com.drarorix.store.ui.activities.startLive

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.pinProductsToLive.PinProductsToLiveRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Start, stop and pin calls of the creator's own live stream. Each LiveData gets the reply text
 * once a 2xx reply arrives, and nothing otherwise.
 */
class StartLiveViewModel : ViewModel() {
    private val cmsUrl: String = "https://cms.livecommerce.example/api/"

    fun startLiveStream(token: String, liveId: String): LiveData<String> =
        send("start live", RetrofitClient(cmsUrl).getInstance().startLiveStream(token, liveId))

    fun stopLiveStream(token: String, liveId: String): LiveData<String> =
        send("stop live", RetrofitClient(cmsUrl).getInstance().stopLiveStream(token, liveId))

    fun pinProductInLive(token: String, body: PinProductsToLiveRequest, liveId: String): LiveData<String> =
        send("pin product", RetrofitClient(cmsUrl).getInstance().pinProductInLive(token, liveId, body))

    /**
     * name only labels the log lines. A 2xx reply with no body posts null.
     */
    private fun send(name: String, call: Call<ResponseBody>): LiveData<String> {
        val data = MutableLiveData<String>()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // string() reads and closes the raw body.
                if (response.isSuccessful) data.value = response.body()?.string() else response.errorBody()?.close()
                // Logged for every reply, including non-2xx replies whose error body was just
                // closed.
                Log.d("StartLive", name + " " + response.code() + " " + response.message())
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure posts nothing, so the LiveData stays without a value.
                Log.d("StartLive", name + " failed " + t.message)
            }
        })
        return data
    }
}
