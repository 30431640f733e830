/*
 * Sends an account deletion request with a token and reason through a Retrofit client built for a
 * fixed base URL. The result comes back in a LiveData that is returned at once. A network failure
 * or a non-success HTTP response posts PostFollowResponse(false, false), while a success posts the
 * response body.
 */
package com.drarorix.store.ui.activities.settings

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.PostFollowResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingRepository {

    private val entityUrl = "https://entity.vendor.example/api/"

    fun deleteAccount(token: String, reason: String): MutableLiveData<PostFollowResponse> {
        // This is returned before the call finishes, so observers receive a value only once one of
        // the callbacks below runs.
        val singleLiveEvent = MutableLiveData<PostFollowResponse>()
        RetrofitClient(entityUrl).getInstance().deleteAccount(token, reason)
            .enqueue(object : Callback<PostFollowResponse> {
                override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                    singleLiveEvent.value = PostFollowResponse(false, false)
                }

                override fun onResponse(
                    call: Call<PostFollowResponse>,
                    response: Response<PostFollowResponse>
                ) {
                    if(response.isSuccessful){
                        // body() may be null even on success, and observers would then receive
                        // null.
                        singleLiveEvent.value = response.body()
                    } else {
                        singleLiveEvent.value = PostFollowResponse(false, false)
                    }
                    // Runs for every HTTP response, successful or not, after the LiveData value is
                    // already set; its return value is ignored.
                    ErrorUtils.parseError(response)
                }

            })
        return singleLiveEvent
    }
}
