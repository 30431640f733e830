/*
 * Feeds the influencer-request status call's outcome into the repository's LiveData. An error
 * response becomes an ApiHitResponse with false, a null payload and the text from
 * ErrorUtils.parseError.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ErrorUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckInfluencerRequestStatusCallback(private val liveData: MutableLiveData<ApiHitResponse>) :
    Callback<ApiHitResponse> {
    override fun onResponse(call: Call<ApiHitResponse>, response: Response<ApiHitResponse>) {
        if (response.isSuccessful)
            liveData.value = response.body()
        else liveData.value = ApiHitResponse(false, null, ErrorUtils.parseError(response))
        // On an error response body() is null, so this logs the code followed by "null".
        Log.d(
            javaClass.name,
            "checkInfluencerRequestStatus: ${response.code()} ${response.body()?.payload}"
        )
    }

    override fun onFailure(call: Call<ApiHitResponse>, t: Throwable) {
        Log.d(javaClass.name, "checkInfluencerRequestStatus failed : ${t.message}")
        // Every network failure posts the same connectivity text with a null payload, so observers
        // cannot tell causes apart; only the log keeps t's message.
        liveData.value = ApiHitResponse(false, null, "Please check your internet connection.")
    }
}
