/*
 * Wraps the store's live-stream and profile HTTP endpoints so that each call returns a LiveData
 * that starts empty and gets a value when the Retrofit callback runs. Every method builds a client
 * from one of two base URLs, enqueues the request and returns at once, so callers must observe the
 * result instead of reading it right away. Transport failures and unsuccessful responses become a
 * null value in four methods. Comment posting and profile lookup give a placeholder response
 * object instead. Calls share no state beyond the fixed URL and message fields.
 */
package com.drarorix.store.ui.activities.home.fragment.liveFragment

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.JoinLiveStreamResponse
import com.drarorix.store.model.PostCommentRequest
import com.drarorix.store.model.PostCommentResponse
import com.drarorix.store.model.PushJoinLivestreamRequest
import com.drarorix.store.model.PushJoinLivestreamResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.live.GetLiveStreamByIdResponse
import com.drarorix.store.model.live.GetLiveStreamResponse
import io.sentry.Sentry
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveStreamRepository {

    private val baseURLCustomer: String = "https://entity.shopfront.example/api/"
    private val baseUrlCMS: String = "https://cms.shopfront.example/api/"
    /**
     * Public text that getUserLoggedInDetail puts into its result when the request fails in
     * transport, instead of the throwable's message.
     */
    val internetConnectionMessage: String = "Check your internet connection"


    /**
     * Returns an empty LiveData at once. An observer later sees the body on success, or null on
     * both an error status and a transport failure, so null alone cannot tell those cases apart.
     */
    fun joinLiveStream(token: String,  liveId: String): MutableLiveData<JoinLiveStreamResponse> {
        var data = MutableLiveData<JoinLiveStreamResponse>()

        val retrofitClient = RetrofitClient(baseUrlCMS).getInstance()

        retrofitClient.joinLiveStream(token, liveId).enqueue(object : Callback<JoinLiveStreamResponse> {

            override fun onResponse(
                call: Call<JoinLiveStreamResponse>,
                response: Response<JoinLiveStreamResponse>
            ) {
                // isSuccessful covers codes 200 to 299. A 404, for example, takes the else branch:
                // the error is parsed and printed, the value becomes null, and the log line reads
                // "Join live stream :  404" followed by the message.
                if (response.isSuccessful) {
                    data.setValue(response.body())
                } else {
                    // The parsed error only reaches stdout and is not passed to observers.
                    val error = ErrorUtils.parseError(response)
                    data.setValue(null)

                    println("\nerror: $error")
                }
                // Runs for every HTTP response, successful or not. Transport failures skip it and
                // log in onFailure instead.
                Log.d("Repository", "Join live stream :  " + response.code() + " " + response.message())
            }

            override fun onFailure(call: Call<JoinLiveStreamResponse>, t: Throwable) {
                data.setValue(null)
                Log.d("Repository", "Join live stream failed : " + t.message)
            }

        })

        return data
    }

    /**
     * Same flow as joinLiveStream, with the request object sent along with the token and live id.
     */
    fun pushJoinLiveStream(token: String,  liveId: String, pushJoinLivestreamRequest: PushJoinLivestreamRequest): MutableLiveData<PushJoinLivestreamResponse> {
        var data = MutableLiveData<PushJoinLivestreamResponse>()

        val retrofitClient = RetrofitClient(baseUrlCMS).getInstance()

        retrofitClient.pushJoinLiveStream(token, liveId, pushJoinLivestreamRequest).enqueue(object : Callback<PushJoinLivestreamResponse> {

            override fun onResponse(
                call: Call<PushJoinLivestreamResponse>,
                response: Response<PushJoinLivestreamResponse>
            ) {
                if (response.isSuccessful) {
                    data.setValue(response.body())
                } else {
                    val error = ErrorUtils.parseError(response)
                    data.setValue(null)

                    println("\nerror: $error")
                }
                Log.d("Repository", "Push Join live stream :  " + response.code() + " " + response.message())
            }

            override fun onFailure(call: Call<PushJoinLivestreamResponse>, t: Throwable) {
                data.setValue(null)
                Log.d("Repository", "Push Join live stream failed : " + t.message)
            }

        })

        return data
    }


    fun postComment(
        token: String,
        liveId: String,
        postCommentRequest: PostCommentRequest
    ): MutableLiveData<PostCommentResponse> {
        // This LiveData gets a value for every outcome, so the caller
        // can always react to a sent comment.
        val data = MutableLiveData<PostCommentResponse>()

        val liveRetrofitClient = RetrofitClient(baseUrlCMS).getInstance()

        liveRetrofitClient.postComment(token, liveId, postCommentRequest).enqueue(object: Callback<PostCommentResponse>{

            override fun onResponse(
                call: Call<PostCommentResponse>,
                response: Response<PostCommentResponse>
            ) {
                if (response.isSuccessful) {
                    data.value = response.body()
                } else if (!response.isSuccessful){
                    // A placeholder with both flags false gives observers a non-null value when
                    // the server rejects the comment.
                    data.value = PostCommentResponse(false, false)
                }
                // Only error responses are parsed for an error and reported to Sentry.
                val error = if (response.isSuccessful) "" else ErrorUtils.parseError(response)
                if (!response.isSuccessful) Sentry.captureMessage("post comment on live : $error")
                // On success the error string is empty, so the log carries only the code and
                // message.
                Log.d("LiveRepo", "post comment " + response.code() + " " + response.message() + error)
            }

            override fun onFailure(call: Call<PostCommentResponse>, t: Throwable) {
                // Network failures get the same placeholder as rejected comments but are not
                // reported to Sentry.
                data.value = PostCommentResponse(false, false)
                Log.d("LiveRepo", "post comment failed " + t.message)
            }

        })

        return data
    }

    /**
     * Needs only the token. As in the other null-on-error methods, a successful response with an
     * empty body also yields null.
     */
    fun getLiveStreams(token: String): MutableLiveData<GetLiveStreamResponse> {
        var data = MutableLiveData<GetLiveStreamResponse>()

        val retrofitClient = RetrofitClient(baseUrlCMS).getInstance()

        retrofitClient.getLiveStreams(token).enqueue(object : Callback<GetLiveStreamResponse> {

            override fun onResponse(
                call: Call<GetLiveStreamResponse>,
                response: Response<GetLiveStreamResponse>
            ) {
                if (response.isSuccessful) {
                    data.setValue(response.body())
                } else {
                    val error = ErrorUtils.parseError(response)
                    data.setValue(null)

                    println("\nerror: $error")
                }
                Log.d("Repository", "Get live streams :  " + response.code() + " " + response.message())
            }

            override fun onFailure(call: Call<GetLiveStreamResponse>, t: Throwable) {
                data.setValue(null)
                Log.d("Repository", "Get Live streams failed : " + t.message)
            }

        })

        return data
    }

    /**
     * Unlike the other live-stream calls, this one sends no token, only the id.
     */
    fun getLiveStreamById(id: String): MutableLiveData<GetLiveStreamByIdResponse> {
        var data = MutableLiveData<GetLiveStreamByIdResponse>()

        val retrofitClient = RetrofitClient(baseUrlCMS).getInstance()

        retrofitClient.getLiveStreamInfoById(id).enqueue(object : Callback<GetLiveStreamByIdResponse> {

            override fun onResponse(
                call: Call<GetLiveStreamByIdResponse>,
                response: Response<GetLiveStreamByIdResponse>
            ) {
                if (response.isSuccessful) {
                    data.setValue(response.body())
                } else {
                    val error = ErrorUtils.parseError(response)
                    data.setValue(null)

                    println("\nerror: $error")
                }
                Log.d("Repository", "Get live stream by id :  " + response.code() + " " + response.message())
            }

            override fun onFailure(call: Call<GetLiveStreamByIdResponse>, t: Throwable) {
                data.setValue(null)
                Log.d("Repository", "Get Live stream by id failed : " + t.message)
            }

        })

        return data
    }

    /**
     * Calls the customer base URL rather than the CMS one. It exposes read-only LiveData, so
     * callers cannot post values into it.
     */
    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse>{
        val mutableLiveData = MutableLiveData<UserInfoResponse>()

        val retrofit = RetrofitClient(baseURLCustomer).getInstance()

        retrofit.getProfileDetail(token).enqueue(object: Callback<UserInfoResponse>{

            override fun onResponse(call: Call<UserInfoResponse>?, response: Response<UserInfoResponse>?) {
                // The callback parameters are nullable here, so the response is checked before
                // use.
                if (response != null && response.isSuccessful) {
                    mutableLiveData.value = response.body()
                } else {
                    val error = ErrorUtils.parseError(response!!)
                    // The parsed error text goes into the second field with the first left null,
                    // so observers read failures from the response itself instead of a null value.
                    mutableLiveData.value = UserInfoResponse(null, error)
                    Log.d("Repo", "Get user logged in details :  " + response.code() + " " + response.message()
                    )
                }
            }

            override fun onFailure(call: Call<UserInfoResponse>?, t: Throwable?) {
                Log.v("DEBUG : ", t?.message.toString())
                // Every transport failure reports the fixed connection message, whatever the
                // cause. The real message is only logged just above.
                mutableLiveData.value = UserInfoResponse(null, internetConnectionMessage)
            }

        })

        return mutableLiveData
    }
}
