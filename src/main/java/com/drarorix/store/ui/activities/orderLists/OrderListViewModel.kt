/*
 * Exposes the repository calls to the UI as read-only LiveData. The ViewModel keeps no state, so
 * each call starts a new request and returns a new LiveData, and nothing survives unless the
 * caller holds the returned object.
 */
package com.drarorix.store.ui.activities.orderLists

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.order.CancelOrderRequest
import com.drarorix.store.model.order.CancelOrderResponse
import com.drarorix.store.model.order.GetOrderListRequest
import com.drarorix.store.model.order.GetOrderListResponse
import com.drarorix.store.model.reviewStory.PostReviewRequest
import com.drarorix.store.model.reviewStory.PostReviewResponse

class OrderListViewModel : ViewModel() {

    fun getOrderList(
        token: String, getOrderListRequest: GetOrderListRequest
    ): LiveData<GetOrderListResponse> {
        // A new repository per call; calling this again, for example on every resume, sends the
        // request again.
        return OrderListRepository().getOrderList(token, getOrderListRequest)
    }

    fun postReview(
        token: String, postReviewRequest: PostReviewRequest
    ): LiveData<PostReviewResponse> {
        return OrderListRepository().postReview(token, postReviewRequest)
    }

    fun cancelOrderItem(
        token: String, cancelOrderRequest: CancelOrderRequest
    ): LiveData<CancelOrderResponse> {
        return OrderListRepository().cancelOrderItem(token, cancelOrderRequest)
    }
}
