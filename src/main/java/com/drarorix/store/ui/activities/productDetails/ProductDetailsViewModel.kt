/*
 * Backs the product details screen by handing it LiveData for catalog info, reviews, size profile,
 * recommendations, cart, checkout, wishlist, Simpl transactions, the logged-in user and brand
 * follow state. Each method builds a new repository object on every call and returns that
 * repository's LiveData as it is, so this ViewModel keeps no fields and caches nothing between
 * calls. A caller that calls the same method again gets whatever that fresh repository returns,
 * and must observe the new LiveData to see the result.
 */
package com.drarorix.store.ui.activities.productDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToCartResponse
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.CartCheckoutResponse
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.CreateSimplTransactionResponse
import com.drarorix.store.model.GetBrandBasicResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetRecommendedProductResponse
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.model.sizeProfile.SizeProfileResponse
import com.drarorix.store.ui.activities.cart.CartRepository
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandRepository
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsRepository
import com.drarorix.store.ui.activities.wishlist.WishListRepository

class ProductDetailsViewModel : ViewModel() {

    /**
     * Takes only the catalog id and passes no token, unlike the cart and wishlist calls below.
     */
    fun getCatalogInfoById(id: String): LiveData<GetCatalogInfoByIdResponse> = ProductDetailsRepository().getCatalogInfoById(
        id
    )

    /**
     * Caller supplies the auth token and a fully built request body, and neither is checked or
     * changed here.
     */
    fun addToCart(token: String, addToCartRequestBody: AddToCartRequestBody): LiveData<AddToCartResponse> =
        ProductDetailsRepository().addToCart(
            token,
            addToCartRequestBody
        )

    /**
     * Adding uses AddToWishListRequestV2, while deleting below uses the older AddToWishListRequest
     * type, so callers must build a different body for each direction.
     */
    fun addToWishListV2(token: String, addToWishListRequestV2: AddToWishListRequestV2): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().addToWishListV2(
            token,
            addToWishListRequestV2
        )

    fun deleteFromWishList(token: String, addToWishListRequest: AddToWishListRequest): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().deleteFromWishList(
            token,
            addToWishListRequest
        )

    /**
     * The user info comes from LiveStreamRepository rather than a product repository, and only the
     * token is needed to pick the user.
     */
    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> =
        LiveStreamRepository().getUserLoggedInDetail(token)

    /**
     * Needs both the token and an explicit userId, so the caller must already know the user id,
     * for example from getUserLoggedInDetail.
     */
    fun getWishList(
        token: String,
        userId: String
    ): LiveData<GetWishlistResponse> =
        WishListRepository().getWishList(
            token,
            userId
        )

    fun getCatalogReviews(token: String, id: String): LiveData<GetReviewStoryResponse> =
        ProductDetailsRepository().getCatalogReviews(
            token,
            id
        )

    /**
     * Looked up by id alone, with no token passed.
     */
    fun getSizeProfile(id: String): LiveData<SizeProfileResponse> =
        ProductDetailsRepository().getSizeProfile(
            id
        )

    /**
     * Despite its name this delegates straight to CartRepository.cartCheckout, with source and
     * platform passed through unchanged.
     */
    fun cartCheckoutViewModel(token: String, id: String, source: String, platform: String): LiveData<CartCheckoutResponse> =
        CartRepository().cartCheckout(token, id, source, platform)

    fun createSimplTransaction(token: String, createSimplTransactionRequest: CreateSimplTransactionRequest): LiveData<CreateSimplTransactionResponse> =
        PaymentMethodsRepository().createSimplRequest(token, createSimplTransactionRequest)

    /**
     * The token may be null here, unlike the follow calls, so brand info can be requested without
     * being logged in.
     */
    fun getBrandBasic(
        token: String?,
        getInfluencerBasicRequest: GetInfluencerBasicRequest
    ): LiveData<GetBrandBasicResponse> = InfluencerBrandRepository().getBrandBasic(
        token,
        getInfluencerBasicRequest
    )

    /**
     * Follow and unfollow take the same PostFollowRequest type and differ only in which repository
     * method is called.
     */
    fun followBrand(
        token: String,
        followRequest: PostFollowRequest
    ): LiveData<PostFollowResponse> = InfluencerBrandRepository().followBrand(
        token,
        followRequest
    )

    fun unfollowBrand(
        token: String,
        followRequest: PostFollowRequest
    ): LiveData<PostFollowResponse> = InfluencerBrandRepository().unfollowBrand(
        token,
        followRequest
    )

    /**
     * Recommendations are fetched by catalog id alone, with no token passed.
     */
    fun getRecommendedProductsByCatalogId(catalogId: String): LiveData<GetRecommendedProductResponse> =
        ProductDetailsRepository().getRecommendedProductsByCatalogId(
            catalogId
        )

}
