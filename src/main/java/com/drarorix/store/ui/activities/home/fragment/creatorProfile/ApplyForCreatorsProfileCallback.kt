/*
 * Turns the creator-profile application call's outcome into the single value of the repository's
 * LiveData. An error response becomes an ApiResponse with two false flags and the text from
 * ErrorUtils.parseError.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.ErrorUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplyForCreatorsProfileCallback(private val liveData: MutableLiveData<ApiResponse>) : Callback<ApiResponse> {


    override fun onResponse(
        call: Call<ApiResponse>,
        response: Response<ApiResponse>
    ) {
        // Assigning liveData.value must happen on the main thread. A successful response with no
        // body posts null, so observers must handle null.
        if (response.isSuccessful)
            liveData.value = response.body()
        else liveData.value = ApiResponse(false, false, ErrorUtils.parseError(response))
        Log.d(javaClass.name, "applyForCreatorsProfile: ${response.code()}")
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        Log.d(javaClass.name, "applyForCreatorsProfile failed : ${t.message}")
        // Any transport failure posts this fixed connectivity text; t's message is only logged.
        liveData.value = ApiResponse(false, false, "Please check your internet connection.")
    }
}
