/*
 * Gives the pebble screens and their adapters LiveData for many kinds of server calls. These cover
 * the pebble feed, series, collections, categories, hashtag lists, single pebbles, likes, views
 * and reports. They also cover user info, influencer profiles and following, and wishlist reads
 * and edits. Each method builds a new repository object and returns that repository's LiveData
 * unchanged. The ViewModel therefore keeps no fields and caches nothing between calls. Callers
 * observe the result with their own lifecycle owner.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.GetPebbleByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.model.PebblePostViewRequest
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.PostLikeResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.model.pebble.PebbleResponse
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl1CategoryResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl2CategoryResponse
import com.drarorix.store.model.pebbleCollection.PebbleCollectionResponse
import com.drarorix.store.model.reportPebble.ReportPebbleRequest
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandRepository
import com.drarorix.store.ui.activities.productDetails.ProductDetailsRepository
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository
import com.drarorix.store.ui.activities.wishlist.WishListRepository

class PebbleViewModel : ViewModel(){

    /**
     * Both token and page are nullable here and passed on as they are, unlike the category and
     * hashtag lists, which require a page.
     */
    fun fetchData(token:String?,page:Int?): LiveData<PebbleResponse> = PebbleRepository().pebble(token, page)
    fun postLike(token: String,postLikeRequestBody: PostLikeRequestBody): LiveData<PostLikeResponse> = PebbleRepository().postLike(token, postLikeRequestBody)
    /**
     * User details come from the sign-up and sign-in repository rather than the pebble one.
     */
    fun getUserInfo(token: String): LiveData<UserInfoResponse> = SignUpSignInRepository().getUserLoggedInDetail(token)
    /**
     * Recording a view returns the same response type as a like.
     */
    fun postView(token: String, postViewRequest: PebblePostViewRequest): LiveData<PostLikeResponse> = PebbleRepository().postView(token, postViewRequest)
    fun getInfluencerInfo(id: String, token: String?): LiveData<GetInfluencerInfoResponse> = InfluencerBrandRepository().getInfluencerInfo(id, token)
    fun getInfluencerBasic(token: String?, getInfluencerBasicRequest: GetInfluencerBasicRequest): LiveData<GetInfluencerBasicResponse> = InfluencerBrandRepository().getInfluencerBasic(token, getInfluencerBasicRequest)
    /**
     * There are two wishlist reads with different response types, so callers pick the one whose
     * shape they parse.
     */
    fun getWishList(token: String, userId: String): LiveData<GetWishlistResponse> = WishListRepository().getWishList(token, userId)
    fun getWishListV2(token: String, userId: String): LiveData<GetWishListV2Response> = WishListRepository().getWishListV2(token, userId)
    /**
     * Adding uses the V2 request body, but deleting takes the older AddToWishListRequest. Both go
     * through the product details repository and both return AddToWishListResponse.
     */
    fun addToWishListV2(token: String, addToWishListRequestV2: AddToWishListRequestV2): LiveData<AddToWishListResponse> = ProductDetailsRepository().addToWishListV2(token, addToWishListRequestV2)
    fun deleteFromWishList(token : String, addToWishListRequest: AddToWishListRequest): LiveData<AddToWishListResponse> = ProductDetailsRepository().deleteFromWishList(token, addToWishListRequest)
    /**
     * This call accepts a null token. getPebbleByIdWithToken requires one and goes to a separate
     * repository method.
     */
    fun getPebbleById(token: String?, url: String): LiveData<GetPebbleByIdResponse> = PebbleRepository().getPebbleById(token, url)
    fun getPebbleByIdWithToken(token: String, url: String): LiveData<GetPebbleByIdResponse> = PebbleRepository().getPebbleByIdWithToken(token, url)
    /**
     * Follow and unfollow take the same PostFollowRequest and differ only in the repository method
     * they call.
     */
    fun followInfluencer(token: String, followRequest: PostFollowRequest): LiveData<PostFollowResponse> = InfluencerBrandRepository().followInfluencer(token, followRequest)
    fun unfollowInfluencer(token: String, followRequest: PostFollowRequest): LiveData<PostFollowResponse> = InfluencerBrandRepository().unfollowInfluencer(token, followRequest)
    fun getPebbleSeries(token: String?, page: Int?): LiveData<PebbleSeriesResponse> = PebbleRepository().getPebbleSeries(token, page)
    /**
     * This calls the same repository method name as getPebbleSeries. The Array<String> argument
     * selects the overload, and the response type is shared.
     */
    fun getPebbleSeriesById(token: String?, ids: Array<String>): LiveData<PebbleSeriesResponse> = PebbleRepository().getPebbleSeries(token, ids)
    fun getPebbleCollection(token: String?): LiveData<PebbleCollectionResponse> = PebbleRepository().getPebbleCollections(token)
    fun getPebbleCategories(token: String?): LiveData<PebbleLvl1CategoryResponse> = PebbleRepository().getPebbleCategoryLevel1(token)
    fun getPebbleByCategoryId(token: String?, id: String, page: Int): LiveData<PebbleResponse> = PebbleRepository().getPebbleByCategoryId(token, id, page)
    /**
     * The second category level is fetched for a given id, while the first level takes no id.
     */
    fun getPebbleCategoriesLvl2(token: String?, id: String): LiveData<PebbleLvl2CategoryResponse> = PebbleRepository().getPebbleCategoryLevel2(token, id)
    fun getPebbleByHashtag(token: String?, hashtag: String, page: Int): LiveData<PebbleResponse> = PebbleRepository().getPebbleByHashtag(token, hashtag, page)
    /**
     * Reporting requires a non-null token and returns the generic ApiResponse.
     */
    fun reportPebble(token: String, body: ReportPebbleRequest): LiveData<ApiResponse> = PebbleRepository().reportPebble(token, body)
}
