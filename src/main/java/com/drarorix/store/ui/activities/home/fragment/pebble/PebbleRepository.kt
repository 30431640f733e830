/*
 * Wraps the pebble endpoints of the Retrofit service behind methods that each return a LiveData
 * holder for one request. Each method builds a RetrofitClient for one of two base URLs and
 * enqueues a single asynchronous call. It then returns a new MutableLiveData right away, which
 * stays null until the callback runs. The callback writes one value: the decoded body on a 2xx
 * reply, or a substitute object marking the request as failed. That substitute carries either the
 * ErrorUtils.parseError result for a non-2xx reply or a fixed message when no reply arrives. No
 * mutable state is shared between calls, so the methods can be called in any order, and each call
 * owns its holder.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.GetPebbleByIdResponse
import com.drarorix.store.model.PebblePostViewRequest
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.PostLikeResponse
import com.drarorix.store.model.pebble.PebbleResponse
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl1CategoryResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl2CategoryResponse
import com.drarorix.store.model.pebbleCollection.PebbleCollectionResponse
import com.drarorix.store.model.reportPebble.ReportPebbleRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds only constant URLs and messages, so one instance can serve any number of concurrent
 * requests.
 */
class PebbleRepository {

    /**
     * Base URL for every method here except reportPebble; it is passed to a fresh RetrofitClient
     * on each call.
     */
    private val baseUrlCMS = "https://cms.shop.example/api/"
    /**
     * Used only by reportPebble, so reports go to a different host than all the content requests.
     */
    private val ticketUrl = "https://helpdesk.shop.example/api/"

    /**
     * Fallback message that pebble, getPebbleByCategoryId and getPebbleByHashtag put into their
     * PebbleResponse when no HTTP reply arrives; the series, collection and category methods use
     * their own literal text instead.
     */
    val internetConnectionMessage = "Check your internet connection"
    /**
     * Log tag for the per-request status lines; the per-item id lines in the feed methods use the
     * separate tag "PebbleResp".
     */
    val TAG = "PebbleRepo"


    /**
     * Fetches one page of the pebble feed; token and page may both be null and are passed
     * unchanged to fetchPebbleData. The returned holder is empty until the reply arrives, so
     * callers must observe it rather than read value at once.
     */
    fun pebble(token: String?, page: Int?): MutableLiveData<PebbleResponse> {
        // A new holder per call means a slow earlier request can never overwrite the result of a
        // later one.
        val data = MutableLiveData<PebbleResponse>()
        // enqueue runs the request off the calling thread and then invokes exactly one of
        // onResponse or onFailure below.
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .fetchPebbleData(token, page)
            .enqueue(
                object : Callback<PebbleResponse> {
                    override fun onResponse(
                        call: Call<PebbleResponse>,
                        response: Response<PebbleResponse>
                    ) {
                        // isSuccessful is true only for status codes 200 to 299; replies such as
                        // 404 or 500 still land here, in the else branch, not in onFailure.
                        if (response.isSuccessful) {
                            // value is assigned directly, which LiveData allows only on the main
                            // thread, so these callbacks must arrive there. A 2xx reply with no
                            // body sets null, so observers must handle null as well as the decoded
                            // object.
                            data.value = response.body()

                            // Reading data.value back is only for logging; a page of three items
                            // writes three "PebbleResp" lines, each with an item id and the
                            // request URL.
                            if (data.value?.payload != null){
                                for (i in data.value?.payload!!){
                                    Log.d("PebbleResp", "get pebble: ${i.id} ${call.request().url}")
                                }
                            }
                        } else {
                            // parseError turns the error reply into a message, so observers get a
                            // PebbleResponse with a null first argument, false and that text
                            // instead of a bare null.
                            val errMessage = ErrorUtils.parseError(response)
                            data.value = PebbleResponse(null, false, errMessage)
                        }
                        // Runs after either branch has set the value, so it logs the status code
                        // and the request for successes and errors alike.
                        Log.d(
                            TAG,
                            "get pebble: ${response.code()} ${response.message()}${call.request()}"
                        )
                    }

                    // Reached when no HTTP reply can be decoded, for example with no network or an
                    // unparsable body. The throwable's text is only printed and logged.
                    override fun onFailure(call: Call<PebbleResponse>, t: Throwable) {
                        println(t.message)
                        Log.d(TAG, "get pebble failed : ${t.message}")
                        // The user-facing message is always internetConnectionMessage, whatever
                        // the throwable was.
                        data.value = PebbleResponse(null, false, internetConnectionMessage)
                    }
                }
            )
        // Returned before the request completes; the holder is filled later by one of the
        // callbacks above.
        return data
    }

    /**
     * Sends a like described by the request body with a required token. Both a non-2xx reply and a
     * network failure produce PostLikeResponse(false, false), so observers cannot tell the two
     * apart from the value alone.
     */
    fun postLike(
        token: String,
        postLikeRequestBody: PostLikeRequestBody
    ): MutableLiveData<PostLikeResponse> {
        val data = MutableLiveData<PostLikeResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .postLike(token, postLikeRequestBody)
            .enqueue(
                object : Callback<PostLikeResponse> {
                    override fun onResponse(
                        call: Call<PostLikeResponse>,
                        response: Response<PostLikeResponse>
                    ) {
                        if (response.isSuccessful) {
                            // As in pebble, a 2xx reply with an empty body leaves the holder at
                            // null.
                            data.value = response.body()
                        } else {
                            ErrorUtils.parseError(response)
                            data.value = PostLikeResponse(false, false)
                        }
                        Log.d(TAG, "post like ${response.code()} ${response.message()}")
                    }

                    override fun onFailure(call: Call<PostLikeResponse>, t: Throwable) {
                        // Same value as the non-2xx branch, set before logging the throwable
                        // message.
                        data.value = PostLikeResponse(false, false)
                        Log.d(TAG, "post like failed ${t.message}")
                    }
                }
            )

        return data
    }

    /**
     * Records a view of a pebble and reuses the PostLikeResponse type of postLike. It has the same
     * PostLikeResponse(false, false) value for every error path, and the token must be non-null.
     */
    fun postView(
        token: String,
        postViewRequest: PebblePostViewRequest
    ): MutableLiveData<PostLikeResponse> {
        val data = MutableLiveData<PostLikeResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .postView(token, postViewRequest)
            .enqueue(
                object : Callback<PostLikeResponse> {
                    override fun onResponse(
                        call: Call<PostLikeResponse>,
                        response: Response<PostLikeResponse>
                    ) {
                        // Only 2xx replies forward the server body; every other status falls
                        // through to the fixed failure value.
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            ErrorUtils.parseError(response)
                            data.value = PostLikeResponse(false, false)
                        }
                        Log.d(TAG, "post view ${response.code()} ${response.message()}")
                    }

                    override fun onFailure(call: Call<PostLikeResponse>, t: Throwable) {
                        data.value = PostLikeResponse(false, false)
                        Log.d(TAG, "post view failed ${t.message}")
                    }
                }
            )

        return data
    }

    /**
     * Loads a single pebble addressed by url, with an optional token passed to the getPebbleById
     * service call. Non-2xx replies and failures both yield GetPebbleByIdResponse(false, null),
     * with no parsed error message.
     */
    fun getPebbleById(
        token: String?,
        url: String
    ): MutableLiveData<GetPebbleByIdResponse> {
        val data = MutableLiveData<GetPebbleByIdResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleById(token, url)
            .enqueue(
                object : Callback<GetPebbleByIdResponse> {
                    override fun onResponse(
                        call: Call<GetPebbleByIdResponse>,
                        response: Response<GetPebbleByIdResponse>
                    ) {
                        // The body of a 2xx reply is passed on as is, including null when the
                        // reply has no body.
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetPebbleByIdResponse(false,null)
                        }

                        Log.d(
                            TAG,
                            "Get Pebble By Id : ${response.code()} ${response.message()}"
                        )
                    }

                    // A network failure gives the same value as an HTTP error, so observers see
                    // one failure shape for both.
                    override fun onFailure(call: Call<GetPebbleByIdResponse>, t: Throwable) {
                        data.value = GetPebbleByIdResponse(false,null)
                        Log.d(TAG, "Get Pebble By Id failed : ${t.message}")
                    }
                }
            )
        return data
    }

    /**
     * Same flow as getPebbleById, but the token is required and the request goes through the
     * separate getPebbleByIdWithToken service method.
     */
    fun getPebbleByIdWithToken(
        token: String,
        url: String
    ): MutableLiveData<GetPebbleByIdResponse> {
        val data = MutableLiveData<GetPebbleByIdResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleByIdWithToken(token, url)
            .enqueue(
                object : Callback<GetPebbleByIdResponse> {
                    override fun onResponse(
                        call: Call<GetPebbleByIdResponse>,
                        response: Response<GetPebbleByIdResponse>
                    ) {
                        // Only the service call differs from getPebbleById; success, error and
                        // failure values match it exactly.
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetPebbleByIdResponse(false,null)
                        }

                        Log.d(
                            TAG,
                            "Get Pebble By Id : ${response.code()} ${response.message()}"
                        )
                    }

                    override fun onFailure(call: Call<GetPebbleByIdResponse>, t: Throwable) {
                        data.value = GetPebbleByIdResponse(false,null)
                        Log.d(TAG, "Get Pebble By Id failed : ${t.message}")
                    }
                }
            )
        return data
    }

    /**
     * Paged series list, overloaded with the ids variant below. Kotlin picks by the second
     * argument, so getPebbleSeries(t, 2) and getPebbleSeries(t, null) come here, while
     * getPebbleSeries(t, arrayOf("a", "b")) goes to getPebbleSeriesById.
     */
    fun getPebbleSeries(
        token: String?,
        page: Int?
    ): MutableLiveData<PebbleSeriesResponse> {
        val data = MutableLiveData<PebbleSeriesResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleSeries(token, page)
            .enqueue(
                object : Callback<PebbleSeriesResponse> {
                    override fun onResponse(
                        call: Call<PebbleSeriesResponse>,
                        response: Response<PebbleSeriesResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            // Non-2xx replies carry the parsed error text as the third constructor
                            // argument, after false and null.
                            data.value = PebbleSeriesResponse(false,null, ErrorUtils.parseError(response))
                        }

                        Log.d(
                            TAG,
                            "Get Pebble series : ${response.code()} ${response.message()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleSeriesResponse>, t: Throwable) {
                        // Uses its own literal connection message, not internetConnectionMessage,
                        // so the wording differs from the feed methods.
                        data.value = PebbleSeriesResponse(false,null, "Please check your internet connection.")
                        Log.d(TAG, "Get Pebble By series failed : ${t.message}")
                    }
                }
            )
        return data
    }

    /**
     * Fetches series for the given id array, which is passed unchanged to getPebbleSeriesById. Its
     * fallback values match the paged overload, and its log line adds the request URL.
     */
    fun getPebbleSeries(
        token: String?,
        ids: Array<String>
    ): MutableLiveData<PebbleSeriesResponse> {
        val data = MutableLiveData<PebbleSeriesResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleSeriesById(token, ids)
            .enqueue(
                object : Callback<PebbleSeriesResponse> {
                    override fun onResponse(
                        call: Call<PebbleSeriesResponse>,
                        response: Response<PebbleSeriesResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = PebbleSeriesResponse(false,null, ErrorUtils.parseError(response))
                        }

                        // The request URL shows how the ids were sent, which helps when a by-id
                        // lookup returns an unexpected list.
                        Log.d(
                            TAG,
                            "Get Pebble series by id : ${call.request().url} ${response.code()} ${response.message()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleSeriesResponse>, t: Throwable) {
                        data.value = PebbleSeriesResponse(false,null, "Please check your internet connection.")
                        Log.d(TAG, "Get Pebble By series by id failed : ${t.message}")
                    }
                }
            )
        return data
    }

    /**
     * Fetches the collection list, sending only the optional token. The error text is the third
     * constructor argument after null and false, the same order the category responses use.
     */
    fun getPebbleCollections(token: String?): MutableLiveData<PebbleCollectionResponse> {
        val data = MutableLiveData<PebbleCollectionResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleCollections(token)
            .enqueue(
                object : Callback<PebbleCollectionResponse> {
                    override fun onResponse(
                        call: Call<PebbleCollectionResponse>,
                        response: Response<PebbleCollectionResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            // parseError supplies the message for any non-2xx status, so observers
                            // read a message instead of getting a null holder.
                            data.value = PebbleCollectionResponse(null,false,ErrorUtils.parseError(response))
                        }

                        Log.d(
                            TAG,
                            "Get Pebble collection : ${response.code()} ${response.message()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleCollectionResponse>, t: Throwable) {
                        // The literal text here matches the series and category methods but not
                        // internetConnectionMessage.
                        data.value = PebbleCollectionResponse(null,false,"Please check your internet connection.")
                        Log.d(TAG, "Get Pebble collection failed : ${t.message}")
                    }
                }
            )
        return data
    }

    /**
     * Fetches level-1 categories with the optional token. It uses the same null, false, message
     * fallback shape as the collections.
     */
    fun getPebbleCategoryLevel1(token: String?): MutableLiveData<PebbleLvl1CategoryResponse> {
        val data = MutableLiveData<PebbleLvl1CategoryResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleCategoryLevel1(token)
            .enqueue(
                object : Callback<PebbleLvl1CategoryResponse> {
                    override fun onResponse(
                        call: Call<PebbleLvl1CategoryResponse>,
                        response: Response<PebbleLvl1CategoryResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            // Error replies are parsed into the message rather than discarded,
                            // unlike the getPebbleById methods.
                            data.value = PebbleLvl1CategoryResponse(null,false,ErrorUtils.parseError(response))
                        }

                        Log.d(
                            TAG,
                            "Get Pebble category level 1 : ${response.code()} ${response.message()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleLvl1CategoryResponse>, t: Throwable) {
                        data.value  = PebbleLvl1CategoryResponse(null,false, "Please check your internet connection.")
                        Log.d(TAG, "Get Pebble category level 1 failed : ${t.message}")
                    }
                }
            )
        return data

    }

    /**
     * Fetches level-2 categories for the given id, which is passed unchanged to the service
     * together with the optional token.
     */
    fun getPebbleCategoryLevel2(
        token: String?,
        id: String
    ): MutableLiveData<PebbleLvl2CategoryResponse> {
        val data = MutableLiveData<PebbleLvl2CategoryResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleCategoryLevel2(token, id)
            .enqueue(
                object : Callback<PebbleLvl2CategoryResponse> {
                    override fun onResponse(
                        call: Call<PebbleLvl2CategoryResponse>,
                        response: Response<PebbleLvl2CategoryResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            // Same null, false, parsed-message fallback as level 1, so both
                            // category screens can share error handling.
                            data.value = PebbleLvl2CategoryResponse(null,false,ErrorUtils.parseError(response))
                        }

                        Log.d(
                            TAG,
                            "Get Pebble category level 2 : ${response.code()} ${response.message()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleLvl2CategoryResponse>, t: Throwable) {
                        data.value  = PebbleLvl2CategoryResponse(null,false, "Please check your internet connection.")
                        Log.d(TAG, "Get Pebble category level 2 failed : ${t.message}")
                    }
                }
            )
        return data

    }

    /**
     * Feed page filtered by category id. The handling matches pebble, including per-item id
     * logging and internetConnectionMessage on failure, but page is non-null here.
     */
    fun getPebbleByCategoryId(
        token: String?,
        id: String,
        page: Int
    ): MutableLiveData<PebbleResponse> {
        val data = MutableLiveData<PebbleResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleByCategoryId(token, id, page)
            .enqueue(
                object : Callback<PebbleResponse> {
                    override fun onResponse(
                        call: Call<PebbleResponse>,
                        response: Response<PebbleResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()

                            // Logs each returned item's id under "PebbleResp" with the request
                            // URL, which shows the category id and page actually requested.
                            if (data.value?.payload != null){
                                for (i in data.value?.payload!!){
                                    Log.d("PebbleResp", "get pebble by category id: ${i.id} ${call.request().url}")
                                }
                            }
                        } else {
                            val errMessage = ErrorUtils.parseError(response)
                            data.value = PebbleResponse(null, false, errMessage)
                        }
                        Log.d(
                            TAG,
                            "get pebble: ${response.code()} ${response.message()}${call.request()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleResponse>, t: Throwable) {
                        println(t.message)
                        Log.d(TAG, "get pebble failed : ${t.message}")
                        // The throwable is printed and logged, but observers only get the fixed
                        // connection message.
                        data.value = PebbleResponse(null, false, internetConnectionMessage)
                    }
                }
            )
        return data
    }

    /**
     * Feed page filtered by hashtag, passed unchanged with the page to getPebbleByHashtag.
     * Success, error and failure handling matches pebble.
     */
    fun getPebbleByHashtag(
        token: String?,
        hashtag: String,
        page: Int
    ): MutableLiveData<PebbleResponse> {
        val data = MutableLiveData<PebbleResponse>()
        RetrofitClient(baseUrlCMS)
            .getInstance()
            .getPebbleByHashtag(token, hashtag, page)
            .enqueue(
                object : Callback<PebbleResponse> {
                    override fun onResponse(
                        call: Call<PebbleResponse>,
                        response: Response<PebbleResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()

                            if (data.value?.payload != null){
                                for (i in data.value?.payload!!){
                                    Log.d("PebbleResp", "get pebble: ${i.id} ${call.request().url}")
                                }
                            }
                        } else {
                            val errMessage = ErrorUtils.parseError(response)
                            // Like pebble, a non-2xx reply becomes a PebbleResponse with a null
                            // first argument, false and the parsed text.
                            data.value = PebbleResponse(null, false, errMessage)
                        }
                        Log.d(
                            TAG,
                            "get pebble: ${response.code()} ${response.message()}${call.request()}"
                        )
                    }

                    override fun onFailure(call: Call<PebbleResponse>, t: Throwable) {
                        println(t.message)
                        Log.d(TAG, "get pebble failed : ${t.message}")
                        data.value = PebbleResponse(null, false, internetConnectionMessage)
                    }
                }
            )
        return data
    }

    /**
     * Submits a report for a pebble with a required token. A non-2xx reply becomes
     * ApiResponse(false, null, parsed message). A failure with no reply uses a generic retry
     * message instead of the connection message.
     */
    fun reportPebble(token: String, body: ReportPebbleRequest): MutableLiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        // Built with ticketUrl, so this service instance points at a different host than every
        // other method here.
        RetrofitClient(ticketUrl)
            .getInstance()
            .reportPebble(token, body)
            .enqueue(
                object : Callback<ApiResponse> {
                    override fun onResponse(
                        call: Call<ApiResponse>,
                        response: Response<ApiResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = ApiResponse(false, null, ErrorUtils.parseError(response))
                        }

                        // Logs the request URL as well, so it shows which host the report was sent
                        // to.
                        Log.d(
                            TAG,
                            "report pebble ${response.code()} ${response.message()} ${call.request().url}"
                        )
                    }

                    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                        // The generic retry text here differs from the connection messages used by
                        // the other methods.
                        data.value = ApiResponse(false, null, "Something went wrong, please try again.")
                        Log.d(TAG, "report pebble ${t.message}")
                    }
                }
            )
        return data
    }


}
