/*
 * Sends collection create, edit, delete and move-to-draft calls to the catalog API and hands each
 * result back as LiveData. Every method builds a new RetrofitClient on catalogUrl, enqueues the
 * call asynchronously and returns its MutableLiveData at once, still empty; the value arrives
 * later from the callback. A 2xx reply sets the parsed body, while an HTTP error or a transport
 * failure sets a fallback object with a null first argument and false. No state is shared between
 * calls besides the base URL.
 */
package com.drarorix.store.ui.activities.collections

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.CollectionPostResponse
import com.drarorix.store.model.EditCollectionRequest
import com.drarorix.store.model.EditCollectionResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.PostCollectionBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectionsRepository {
    private val TAG = this.javaClass.simpleName

    /**
     * Base URL for every client built here; Retrofit requires it to end in a slash, so relative
     * endpoint paths resolve under api/.
     */
    val catalogUrl="https://catalog.shop.example/api/"

    fun postCollections(token :String, body: PostCollectionBody):MutableLiveData<CollectionPostResponse>{
        val collections = MutableLiveData<CollectionPostResponse>()
        val api =RetrofitClient(catalogUrl).getInstance().postCollections(token,body)
        // enqueue returns immediately; results are assigned with .value rather than postValue, so
        // these callbacks must run on the main thread.
        api.enqueue(object : Callback<CollectionPostResponse> {
            override fun onResponse(
                call: Call<CollectionPostResponse>,
                response: Response<CollectionPostResponse>
            ) {
                // isSuccessful covers status codes 200 to 299 only; a 2xx reply with no body still
                // leaves body() null, so observers can receive null.
                if(response.isSuccessful){
                    collections.value = response.body()
                }
                else
                {
                    // Non-2xx replies get a fixed message here rather than text taken from the
                    // server's error body, unlike editCollectionRequest.
                    collections.value = CollectionPostResponse(null,false,"IT is an error")
                }
            }

            // Reached on network errors or when the reply cannot be converted, so there is no
            // status code to report.
            override fun onFailure(call: Call<CollectionPostResponse>, t: Throwable) {
                collections.value = CollectionPostResponse(null,false,"IT is another error")
            }
        })

        return collections
    }
    /**
     * Same flow as postCollections, but HTTP errors carry the text produced by
     * ErrorUtils.parseError from the error response.
     */
    fun editCollectionRequest(token: String, body: EditCollectionRequest):MutableLiveData<EditCollectionResponse>{
        val editCollection = MutableLiveData<EditCollectionResponse>()
        val api = RetrofitClient(catalogUrl).getInstance().editCollectionRequest(token,body)
        api.enqueue(object : Callback<EditCollectionResponse> {
            override fun onFailure(call: Call<EditCollectionResponse>, t: Throwable) {
                editCollection.value = EditCollectionResponse(null,false,"IT is another error")
            }

            override fun onResponse(
                call: Call<EditCollectionResponse>,
                response: Response<EditCollectionResponse>
            ) {
                if(response.isSuccessful){
                    editCollection.value = response.body()
                }
                else
                {
                    editCollection.value= EditCollectionResponse(null,false, ErrorUtils.parseError(response))
                }
                // Runs after both branches of onResponse but not after onFailure, logging the
                // status code and the request body object.
                Log.d(
                    this.javaClass.simpleName,
                    "edit pebble form onResponse: " + response.code() + " " + call.request().body

                )
            }

        })
        return editCollection
    }
    /**
     * Both the error and failure paths yield DeleteCollectionResponse(null, false), so observers
     * can tell success from failure only by the success flag and payload, not why it failed.
     */
    fun deleteCollectionRequest(token: String, body: DeleteCollectionRequest):MutableLiveData<DeleteCollectionResponse>{
        val deleteCollection = MutableLiveData<DeleteCollectionResponse>()
        val api = RetrofitClient(catalogUrl).getInstance().deleteCollectionRequest(token,body)
        api.enqueue(object : Callback<DeleteCollectionResponse> {
            override fun onFailure(call: Call<DeleteCollectionResponse>, t: Throwable) {
                deleteCollection.value = DeleteCollectionResponse(null,false)
            }

            override fun onResponse(
                call: Call<DeleteCollectionResponse>,
                response: Response<DeleteCollectionResponse>
            ) {
                if(response.isSuccessful){
                    deleteCollection.value = response.body()
                }
                else
                {
                    deleteCollection.value= DeleteCollectionResponse(null,false)
                }
                Log.d(
                    this.javaClass.simpleName,
                    "edit pebble form onResponse: " + response.code() + " " + call.request().body

                )
            }

        })
        return deleteCollection
    }
    /**
     * Same pattern as deleteCollectionRequest; the local editCollection holds the move-to-draft
     * result, and every non-success outcome is MoveToDraftResponse(null, false).
     */
    fun moveToDraftRequest(token: String, body: MoveToDraftBody):MutableLiveData<MoveToDraftResponse>{
        val editCollection = MutableLiveData<MoveToDraftResponse>()
        val api = RetrofitClient(catalogUrl).getInstance().moveToDraft(token,body)
        api.enqueue(object : Callback<MoveToDraftResponse> {

            override fun onFailure(call: Call<MoveToDraftResponse>, t: Throwable) {
                editCollection.value = MoveToDraftResponse(null,false)
            }

            override fun onResponse(
                call: Call<MoveToDraftResponse>,
                response: Response<MoveToDraftResponse>
            ) {
                if(response.isSuccessful){
                    editCollection.value = response.body()
                }
                else
                {
                    editCollection.value= MoveToDraftResponse(null,false)
                }
                Log.d(
                    this.javaClass.simpleName,
                    "edit pebble form onResponse: " + response.code() + " " + call.request().body

                )
            }

        })
        return editCollection
    }
}
