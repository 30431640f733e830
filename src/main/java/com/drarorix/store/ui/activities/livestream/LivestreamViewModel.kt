/*
 * Forwards each livestream-screen request to a repository and hands back the LiveData that
 * repository returns, so the screen observes results without this class doing the work itself. No
 * method keeps state: each call builds a new repository object (or, for view counts, a new
 * PebbleViewModel) and passes its arguments through unchanged. Requests cover the stream itself
 * (join, push-join, comments, lookup by id), tagged catalog items, cart, wishlist, likes and
 * influencer details, so one screen can drive all of them through this single class.
 */
package com.drarorix.store.ui.activities.livestream

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToCartResponse
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.model.JoinLiveStreamResponse
import com.drarorix.store.model.PebblePostViewRequest
import com.drarorix.store.model.PostCommentRequest
import com.drarorix.store.model.PostCommentResponse
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.PostLikeResponse
import com.drarorix.store.model.PushJoinLivestreamRequest
import com.drarorix.store.model.PushJoinLivestreamResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicResponse
import com.drarorix.store.model.live.GetLiveStreamByIdResponse
import com.drarorix.store.ui.activities.cart.CartRepository
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Repository
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleRepository
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandRepository
import com.drarorix.store.ui.activities.productDetails.ProductDetailsRepository
import com.drarorix.store.ui.activities.wishlist.WishListRepository

/**
 * Has no fields, so the only thing a caller keeps from any call is the LiveData it chooses to
 * observe.
 */
class LivestreamViewModel : ViewModel() {


    /**
     * Token, live id and body go to LiveStreamRepository as given; a new repository instance is
     * made per call, so repeated calls share nothing through it.
     */
    fun postComment(
        token: String,
        liveId: String,
        postCommentRequestBody: PostCommentRequest
    ): LiveData<PostCommentResponse> {
        return LiveStreamRepository().postComment(
            token,
            liveId,
            postCommentRequestBody
        )
    }

    /**
     * Joining needs only the token and stream id; pushJoinLiveStream below is a separate request
     * that also carries a body.
     */
    fun joinLiveStream(token: String, liveId: String) : LiveData<JoinLiveStreamResponse> {
        return LiveStreamRepository().joinLiveStream(token, liveId)
    }

    /**
     * User details are fetched through LiveStreamRepository, keyed only by the token.
     */
    fun getUserLoggedInDetail(
        token: String,
    ): LiveData<UserInfoResponse> {
        return LiveStreamRepository().getUserLoggedInDetail(
            token
        )
    }

    /**
     * Likes reuse PebbleRepository, so the request body and PostLikeResponse type are the same
     * ones that package uses.
     */
    fun postLike(
        token: String,
        postLikeRequestBody: PostLikeRequestBody
    ): LiveData<PostLikeResponse> {
        return PebbleRepository().postLike(
            token,
            postLikeRequestBody
        )
    }

    /**
     * Goes through a PebbleViewModel built directly with its constructor instead of a repository;
     * that instance is not held by any ViewModelStore, so nothing here keeps it alive after the
     * call. The response type is PostLikeResponse, shared with likes.
     */
    fun postView(
        token: String,
        postViewRequest: PebblePostViewRequest
    ): LiveData<PostLikeResponse> {
        return PebbleViewModel().postView(
            token,
            postViewRequest
        )
    }

    /**
     * Passes a single id string as-is to CategoryLevel3Repository; its response payload type is
     * the one the tagged-products adapter takes as its dataSet.
     */
    fun getCatalogsById(
        id : String,
    ): LiveData<GetCatalogByIdsResponse> {
        return CategoryLevel3Repository().getCatalogByIds(
            id
        )
    }


    /**
     * The only method here whose token is nullable, so it can be called without a token; the null
     * is forwarded to InfluencerBrandRepository unchanged.
     */
    fun getInfluencerBasic(
        token : String?,
        getInfluencerBasicRequest: GetInfluencerBasicRequest
    ): LiveData<GetInfluencerBasicResponse> {
        return InfluencerBrandRepository().getInfluencerBasic(
            token, getInfluencerBasicRequest
        )
    }


    /**
     * Needs no token, unlike addToCart and the wishlist calls that share ProductDetailsRepository.
     */
    fun getCatalogInfo(id : String): LiveData<GetCatalogInfoByIdResponse> {
        return ProductDetailsRepository().getCatalogInfoById(
            id = id
        )
    }


    fun addToCart(
        token: String,
        addToCartRequestBody: AddToCartRequestBody
    ): LiveData<AddToCartResponse> {
        return ProductDetailsRepository().addToCart(
            token,
            addToCartRequestBody
        )
    }

    fun pushJoinLiveStream(
        token: String,
        liveId: String,
        pushJoinLivestreamRequest: PushJoinLivestreamRequest
    ): LiveData<PushJoinLivestreamResponse> {
        return LiveStreamRepository().pushJoinLiveStream(
            token,
            liveId,
            pushJoinLivestreamRequest
        )
    }


    /**
     * Adding and deleting take the same AddToWishListRequest type; only the repository method
     * chosen differs.
     */
    fun addToWishList(
        token: String,
        addToWishListRequest: AddToWishListRequest
    ): LiveData<AddToWishListResponse> {
        return ProductDetailsRepository().addToWishList(
            token,
            addToWishListRequest
        )
    }

    fun deleteFromWishList(
        token: String,
        addToWishListRequest: AddToWishListRequest
    ): LiveData<AddToWishListResponse> {
        return ProductDetailsRepository().deleteFromWishList(
            token,
            addToWishListRequest
        )
    }

    /**
     * Requires both token and user id, the same pair getCart uses.
     */
    fun getWishList(
        token: String,
        userId: String
    ): LiveData<GetWishlistResponse> {
        return WishListRepository().getWishList(
            token,
            userId
        )
    }

    /**
     * Looks the stream up by id alone, without a token.
     */
    fun getLiveStreamById(
        id: String
    ): LiveData<GetLiveStreamByIdResponse> {
        return LiveStreamRepository().getLiveStreamById(
            id
        )
    }

    fun getCart(
        token : String,
        userId: String
    ): LiveData<GetCartResponse> {
        return CartRepository().getCart(
            token,
            userId
        )
    }





}
