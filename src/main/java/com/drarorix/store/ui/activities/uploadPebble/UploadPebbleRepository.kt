/*
 * Fetches pebble categories and submits new or edited pebbles over Retrofit, returning a
 * MutableLiveData for each request that the callback fills in later. Each method builds a fresh
 * client against the same CMS base URL, enqueues the call, and returns the still-empty LiveData at
 * once. Every outcome maps to one value: the server body on success, or a response object with
 * false, null and an error message on an HTTP error or network failure. No state is kept between
 * calls, so callers must observe each returned LiveData separately.
 */
package com.drarorix.store.ui.activities.uploadPebble

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.editPebble.EditPebbleRequest
import com.drarorix.store.model.editPebble.EditPebbleResponse
import com.drarorix.store.model.uploadPebble.PebbleCategoryResponse
import com.drarorix.store.model.uploadPebble.UploadPebbleRequest
import com.drarorix.store.model.uploadPebble.UploadPebbleResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadPebbleRepository {
    private val cmsUrl = "https://cms.shop.example/api/"
    internal val TAG = this.javaClass.simpleName

    /**
     * The LiveData holds nothing until the request finishes, and setValue must run on the main
     * thread, so the callback has to be delivered there.
     */
    fun getPebbleCategories(): MutableLiveData<PebbleCategoryResponse> {
        val categoryResponseMLD = MutableLiveData<PebbleCategoryResponse>()

        RetrofitClient(cmsUrl).instance.getPebbleCategories().enqueue(object : Callback<PebbleCategoryResponse> {
            override fun onResponse(call: Call<PebbleCategoryResponse>, response: Response<PebbleCategoryResponse>) {
                if (response.isSuccessful) {
                    // A successful status posts the parsed body as it is, and Retrofit gives that
                    // as null if the body is empty.
                    categoryResponseMLD.value = response.body()
                } else {
                    // For a non-2xx status the message comes from ErrorUtils.parseError, wrapped
                    // with false and null so observers always read one shape.
                    categoryResponseMLD.value = PebbleCategoryResponse(false, null, ErrorUtils.parseError(response))
                }

                // Inside the anonymous callback, this refers to the callback object, so the log
                // tag is its class name, not TAG.
                Log.d(this.javaClass.simpleName, "get pebble categories onResponse: " + response.code())
            }

            override fun onFailure(call: Call<PebbleCategoryResponse>, t: Throwable) {
                // Network or conversion failures get a fixed user-facing message instead of the
                // exception text, which only goes to the log.
                categoryResponseMLD.value = PebbleCategoryResponse(false, null, "Something went wrong. Please try again later.")
                Log.d(TAG, "get pebble categories onFailure: " + t.message)
            }
        })

        return categoryResponseMLD
    }

    fun uploadPebbleRequest(token: String, body: UploadPebbleRequest): MutableLiveData<UploadPebbleResponse> {
        val uploadPebbleResponseMLD = MutableLiveData<UploadPebbleResponse>()

        RetrofitClient(cmsUrl).instance.uploadPebbleRequest(token, body).enqueue(object : Callback<UploadPebbleResponse> {
            override fun onResponse(call: Call<UploadPebbleResponse>, response: Response<UploadPebbleResponse>) {
                if (response.isSuccessful) {
                    uploadPebbleResponseMLD.value = response.body()
                } else {
                    uploadPebbleResponseMLD.value = UploadPebbleResponse(false, null, ErrorUtils.parseError(response))
                }

                Log.d(this.javaClass.simpleName, "upload pebble form onResponse: " + response.code())
            }

            override fun onFailure(call: Call<UploadPebbleResponse>, t: Throwable) {
                uploadPebbleResponseMLD.value = UploadPebbleResponse(false, null, "Something went wrong. Please try again later.")
                Log.d(TAG, "get pebble categories onFailure: " + t.message)
            }
        })

        return uploadPebbleResponseMLD
    }

    fun editPebbleRequest(token: String, body: EditPebbleRequest): MutableLiveData<EditPebbleResponse> {
        val editPebbleResponseMLD = MutableLiveData<EditPebbleResponse>()

        RetrofitClient(cmsUrl).instance.editPebbleRequest(token, body).enqueue(object : Callback<EditPebbleResponse> {
            override fun onResponse(call: Call<EditPebbleResponse>, response: Response<EditPebbleResponse>) {
                if (response.isSuccessful) {
                    editPebbleResponseMLD.value = response.body()
                } else {
                    editPebbleResponseMLD.value = EditPebbleResponse(false, null, ErrorUtils.parseError(response))
                }

                Log.d(this.javaClass.simpleName, "edit pebble form onResponse: " + response.code() + " " + call.request().body)
            }

            override fun onFailure(call: Call<EditPebbleResponse>, t: Throwable) {
                editPebbleResponseMLD.value = EditPebbleResponse(false, null, "Something went wrong. Please try again later.")
                Log.d(TAG, "edit pebble form onFailure: " + t.message)
            }
        })

        return editPebbleResponseMLD
    }
}
