/*
 * Sends a create-livestream request to the CMS API and exposes the outcome as LiveData.
 * createLivestream starts the call asynchronously and returns the holder at once. The Retrofit
 * callback later fills it with either the server body or a failed CreateLiveResponse carrying an
 * error message, so callers must observe the result rather than read it right away.
 */
package com.drarorix.store.ui.activities.scheduleLive

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.createLive.CreateLiveResponse
import com.drarorix.store.model.createLive.PostCreateLive
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduleLiveRepository {
    private val cmsUrl: String = "https://cms.livecommerce.example/api/"

    //    create livestream
    fun createLivestream(
        token: String,
        postCreateLive: PostCreateLive
    ): MutableLiveData<CreateLiveResponse> {
        // Starts empty and holds no value until one of the callbacks below runs.
        val create = MutableLiveData<CreateLiveResponse>()

        RetrofitClient(cmsUrl).getInstance().createLivestream(
            token,
            postCreateLive
        ).enqueue(object : Callback<CreateLiveResponse> {
            override fun onResponse(
                call: Call<CreateLiveResponse>,
                response: Response<CreateLiveResponse>
            ) {

                // Non-2xx codes take the else branch, where ErrorUtils extracts the error text
                // from the response.
                if (response.isSuccessful) {
                    create.value = response.body()
                } else
                    create.value = CreateLiveResponse(
                        false,
                        null,
                        ErrorUtils.parseError(response)
                    )

                Log.d(
                    "Create Livestream",
                    "create livestream " + response.code() + " " + response.message()
                )
            }

            // Reached when no HTTP response arrives, such as on a network error; the throwable's
            // detail goes only to the log, and observers get the fixed message.
            override fun onFailure(call: Call<CreateLiveResponse>, t: Throwable) {
                create.value = CreateLiveResponse(
                    false,
                    null,
                    "Something went wrong. Try again later."
                )

                Log.d(
                    "Create Livestream",
                    "create livestream " + t.message
                )

            }

        })

        return create
    }
}
