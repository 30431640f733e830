/*
 * Forwards transaction status updates and data-sharing requests to a new SimplRepository on each
 * call. Results come back as LiveData, holding either the raw ResponseBody or a
 * PostFollowResponse.
 */
package com.drarorix.store.ui.activities.simpl

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.ShareSimplDataRequest

import okhttp3.ResponseBody

class SimplViewModel : ViewModel()  {

    /**
     * The url argument is the webhook path plus the query string built in
     * SimplTransactionActivity.
     */
    fun updateSimplTransactionStatus(token: String, url: String): LiveData<ResponseBody> {
        return SimplRepository().updateSimplTransactionStatus(token, url)
    }

    fun shareSimplData(
        token: String,
        shareSimplDataRequest: ShareSimplDataRequest
    ): LiveData<PostFollowResponse> {
        return SimplRepository().shareSimplData(token, shareSimplDataRequest)
    }

}
