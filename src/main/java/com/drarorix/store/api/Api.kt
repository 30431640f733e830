/*
 * Declares the store app's HTTP endpoints as a Retrofit service interface, covering sign-in,
 * catalog and search, short-video content, carts and checkout, orders, creator tools and live
 * streams. Retrofit builds the implementation from the annotations, and each method turns its
 * arguments into one request: path placeholders, query parameters, headers and a body serialized
 * by whatever converter the Retrofit instance was given. Nothing is sent until the caller runs the
 * returned Call with execute or enqueue, and a Call can run only once, so a retry needs clone().
 * The interface holds no state. Callers pass the Authorization token on each call, and where that
 * parameter is nullable, a null token leaves the header out.
 */
package com.drarorix.store.api

import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToCartResponse
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.CartCheckoutResponse
import com.drarorix.store.model.CollectionPostResponse
import com.drarorix.store.model.ConfirmOtpRequest
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.CreateSimplTransactionResponse
import com.drarorix.store.model.CustomerDetails.CustomerDetails
import com.drarorix.store.model.EditCollectionRequest
import com.drarorix.store.model.EditCollectionResponse
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.ExpressCheckoutResponse
import com.drarorix.store.model.ForgotPasswordResendVERequest
import com.drarorix.store.model.GetBrandBasicResponse
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetBrandProductSearchResponse
import com.drarorix.store.model.GetBrandsResponse
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetCategoryLevel3Response
import com.drarorix.store.model.GetCategoryLvl1Response
import com.drarorix.store.model.GetCategoryLvl2Response
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.model.GetCreatorCollectionResponse
import com.drarorix.store.model.GetPebbleByIdResponse
import com.drarorix.store.model.GetPinCodeRelatedDetailsResponse
import com.drarorix.store.model.GetProductByCategoryIdResponse
import com.drarorix.store.model.GetRecommendedProductResponse
import com.drarorix.store.model.GetSaleResponse
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.model.JoinLiveStreamResponse
import com.drarorix.store.model.NotificationResponse
import com.drarorix.store.model.PebblePostViewRequest
import com.drarorix.store.model.Phone
import com.drarorix.store.model.PostCollectionBody
import com.drarorix.store.model.PostCommentRequest
import com.drarorix.store.model.PostCommentRequestBody
import com.drarorix.store.model.PostCommentResponse
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.PostLikeResponse
import com.drarorix.store.model.ProcessPaytmTxnRequest
import com.drarorix.store.model.ProcessPaytmTxnResponse
import com.drarorix.store.model.PushJoinLivestreamRequest
import com.drarorix.store.model.PushJoinLivestreamResponse
import com.drarorix.store.model.ResetPasswordRequest
import com.drarorix.store.model.ShareSimplDataRequest
import com.drarorix.store.model.SignInEmailRequest
import com.drarorix.store.model.SignInSocialRequest
import com.drarorix.store.model.SignUpEmailRequest
import com.drarorix.store.model.UpdateCartItemRequest
import com.drarorix.store.model.UploadImageResponse
import com.drarorix.store.model.UploadImageUrl
import com.drarorix.store.model.UserDetailRequest
import com.drarorix.store.model.UserDetailUploadedResponse
import com.drarorix.store.model.UserDetails.PostUserInfoResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.VerifyEmail
import com.drarorix.store.model.VerifyEmailResponse
import com.drarorix.store.model.address.AddAddressRequest
import com.drarorix.store.model.address.AddAddressResponse
import com.drarorix.store.model.address.EditAddressRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.address.SetAddressRequest
import com.drarorix.store.model.address.SetAddressResponse
import com.drarorix.store.model.brandwisesearchmodels.AddProductResponse
import com.drarorix.store.model.brandwisesearchmodels.SearchProductResponse
import com.drarorix.store.model.cod.CODCartEligibilityResponse
import com.drarorix.store.model.cod.CODCheckoutCartResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCODCheckoutResponse
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityResponse
import com.drarorix.store.model.collection.SubCollectionByIdResponse
import com.drarorix.store.model.coupons.GetCouponByCodeResponse
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.model.coupons.SelectedCouponDetailResponse
import com.drarorix.store.model.createLive.CreateLiveResponse
import com.drarorix.store.model.createLive.PostCreateLive
import com.drarorix.store.model.creatorDashboardInfo.GetCommissionInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.GetPayoutInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.WithdrawalRequestBody
import com.drarorix.store.model.creatorProfile.ApplyForCreatorRequest
import com.drarorix.store.model.creatorProfile.GetCatalogByInfluencerIdResponse
import com.drarorix.store.model.creatorProfile.GetFeaturedProducts
import com.drarorix.store.model.editPebble.EditPebbleRequest
import com.drarorix.store.model.editPebble.EditPebbleResponse
import com.drarorix.store.model.freshdesk.RestoreIdRequest
import com.drarorix.store.model.freshdesk.RestoreIdResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.model.influencerInfo.GetPebbleByInfluencerIdResponse
import com.drarorix.store.model.influencerInfo.UpdateInfluencerResponse
import com.drarorix.store.model.live.GetLiveStreamByIdResponse
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.model.live.GetLivestreamByInfluencer
import com.drarorix.store.model.order.CancelOrderRequest
import com.drarorix.store.model.order.CancelOrderResponse
import com.drarorix.store.model.order.GetOrderListRequest
import com.drarorix.store.model.order.GetOrderListResponse
import com.drarorix.store.model.pebble.PebbleResponse
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl1CategoryResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl2CategoryResponse
import com.drarorix.store.model.pebbleCollection.PebbleCollectionResponse
import com.drarorix.store.model.pinProductsToLive.PinProductsToLiveRequest
import com.drarorix.store.model.reportPebble.ReportPebbleRequest
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.model.reviewStory.PostReviewRequest
import com.drarorix.store.model.reviewStory.PostReviewResponse
import com.drarorix.store.model.searchPebble.SearchBrandResponse
import com.drarorix.store.model.searchPebble.SearchHashtagResponse
import com.drarorix.store.model.searchPebble.SearchInfluencerResponse
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.model.searchPebble.SearchSeriesResponse
import com.drarorix.store.model.sizeProfile.SizeProfileResponse
import com.drarorix.store.model.uploadPebble.PebbleCategoryResponse
import com.drarorix.store.model.uploadPebble.UploadPebbleRequest
import com.drarorix.store.model.uploadPebble.UploadPebbleResponse
import com.drarorix.store.notificationservice.DeleteTokenJson
import com.drarorix.store.notificationservice.UserAndDeviceDetails
import com.drarorix.store.ui.activities.cart.GetBankByJuspayResponse
import com.drarorix.store.ui.activities.collections.DeleteCollectionRequest
import com.drarorix.store.ui.activities.collections.DeleteCollectionResponse
import com.drarorix.store.ui.activities.collections.MoveToDraftBody
import com.drarorix.store.ui.activities.collections.MoveToDraftResponse
import com.drarorix.store.ui.activities.influencerDetails.UPIVerificationBody
import com.drarorix.store.ui.activities.influencerDetails.UPIVerificationResponse
import com.drarorix.store.ui.activities.product.SaveProductBody
import com.drarorix.store.ui.activities.product.SaveProductResponse

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface Api {

    /**
     * Sends only the Authorization header, with no query or body, and parses the reply as
     * ApiHitResponse.
     */
    @GET("app/user/influencer-request/status")
    fun checkInfluencerRequestStatus(
        @Header("Authorization") token: String,
    ): Call<ApiHitResponse>

    @POST("app/report/pebble")
    @Headers("Content-Type: application/json")
    fun reportPebble(
        @Header("Authorization") token: String,
        @Body body: ReportPebbleRequest
    ): Call<ApiResponse>

    /**
     * Uses the same path as uploadPebbleRequest, with PUT here for editing and POST there for
     * uploading, so only the HTTP verb separates the two operations.
     */
    @PUT("app/influencer/pebble")
    @Headers("Content-Type: application/json")
    fun editPebbleRequest(
        @Header("Authorization") token: String,
        @Body body: EditPebbleRequest
    ): Call<EditPebbleResponse>

    /**
     * No Authorization header is declared, so the request is identified by its JSON body alone.
     */
    @POST("user/reset-password")
    @Headers("Content-Type: application/json")
    fun userResetPassword(
        @Body resetPassword: ResetPasswordRequest
    ): Call<ApiHitResponse>

    /**
     * Shares ForgotPasswordResendVERequest with resendVerifyEmail and validateEmail, so one body
     * shape serves three different paths.
     */
    @POST("user/forgot-password")
    @Headers("Content-Type: application/json")
    fun userForgotPassword(
        @Body forgotPasswordResendVE: ForgotPasswordResendVERequest
    ): Call<ApiHitResponse>

    @POST("user/verify-email/resend")
    @Headers("Content-Type: application/json")
    fun resendVerifyEmail(
        @Body verifyEmail: ForgotPasswordResendVERequest
    ): Call<ApiHitResponse>

    /**
     * Takes the same body as the two calls above but parses the reply as ApiResponse rather than
     * ApiHitResponse.
     */
    @POST("user/auth/email/check")
    @Headers("Content-Type: application/json")
    fun validateEmail(
        @Body verifyEmail: ForgotPasswordResendVERequest
    ): Call<ApiResponse>

    @POST("user/auth/phone/check")
    @Headers("Content-Type: application/json")
    fun validatePhoneNo(
        @Body validatePhone: Phone
    ): Call<ApiResponse>

    /**
     * Retrofit URL-encodes the query text. For example, "red shoes" with page 2 goes out as
     * app/search/shop?query=red%20shoes&page=2.
     */
    @GET("app/search/shop")
    fun getSearchResultCatalog(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<GetSearchResultResponse>

    /**
     * This is the only search call in this group with no page parameter, so it always asks for a
     * single unpaged result.
     */
    @GET("app/search/discover")
    fun getSearchResultPebble(
            @Query("query") query: String
    ): Call<SearchPebbleResponse>

    /**
     * Hits the same path and parameters as getSearchResultBrands but parses into
     * SearchBrandResponse. The declared return type changes only how the reply is read, not what
     * is sent.
     */
    @GET("app/search/brand")
    fun getSearchResultPebbleBrand(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<SearchBrandResponse>

    @GET("app/search/influencer")
    fun getSearchResultPebbleInfluencer(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<SearchInfluencerResponse>

    @GET("app/search/hashtag")
    fun getSearchResultPebbleHashtag(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<SearchHashtagResponse>

    @GET("app/search/series")
    fun getSearchResultPebbleSeries(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<SearchSeriesResponse>

    /**
     * Adds brand_id to the catalog search. getAllProducts calls the same path without it.
     */
    @GET("app/search/catalog")
    fun getSearchResultBrandProducts(
            @Query("query") query: String,
            @Query("page") page: Int,
            @Query("brand_id") brand_id: String
    ): Call<SearchProductResponse>

    /**
     * Page is always sent, but a null size leaves that parameter out of the URL.
     */
    @GET("app/brands")
    fun getBrands(
            @Header("Authorization") token: String,
            @Query("page") page: Int,
            @Query("size") size: Int?
    ): Call<GetBrandsResponse>

    @GET("app/search/brand")
    fun getSearchResultBrands(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<GetBrandProductSearchResponse>

    @GET("app/search/catalog")
    fun getAllProducts(
            @Query("query") query: String,
            @Query("page") page: Int
    ): Call<SearchProductResponse>

    /**
     * Both the token and page are nullable, and Retrofit skips null headers and query values, so
     * passing two nulls sends a bare GET to pebble.
     */
    @GET("pebble")
    fun fetchPebbleData(
            @Header("Authorization") token: String?,
            @Query("page") page: Int?
    ): Call<PebbleResponse>

    /**
     * The query key is spelled categoryID in mixed case, unlike the snake_case keys elsewhere, so
     * it must be kept exactly as written.
     */
    @GET("pebble/category")
    fun getPebbleByCategoryId(
            @Header("Authorization") token: String?,
            @Query("categoryID") id: String,
            @Query("page") page: Int
    ): Call<PebbleResponse>

    @GET("pebble/hashtag")
    fun getPebbleByHashtag(
            @Header("Authorization") token: String?,
            @Query("hashtag") hashtag: String,
            @Query("page") page: Int
    ): Call<PebbleResponse>

    @GET
    fun getPebbleById(
        @Header("Authorization") token: String?,
        @Url url: String,
    ): Call<GetPebbleByIdResponse>

    /**
     * Same request as getPebbleById, except the token is non-null at compile time, so the
     * Authorization header is always present.
     */
    @GET
    fun getPebbleByIdWithToken(
        @Header("Authorization") token: String,
        @Url url: String,
    ): Call<GetPebbleByIdResponse>

    /**
     * Brand pebbles are parsed into GetPebbleByInfluencerIdResponse, the same type the influencer
     * call below uses, so both lists share one model.
     */
    @GET("pebble/brand")
    fun getPebbleByBrandIdResponse(
            @Header("Authorization") token: String?,
            @Query("brand_id") id: String,
            @Query("page") page: Int
    ): Call<GetPebbleByInfluencerIdResponse>

    @GET("pebble/influencer")
    fun getPebbleByInfluencerIdResponse(
            @Header("Authorization") token: String?,
            @Query("influencer_id") id: String,
            @Query("page") page: Int
    ): Call<GetPebbleByInfluencerIdResponse>

    /**
     * Takes no parameters and no Authorization header.
     */
    @GET("app/category/main")
    fun getPebbleCategories(): Call<PebbleCategoryResponse>

    /**
     * Requests the same path as getCategoryLevel1 with an optional token, but parses the reply
     * into a different model.
     */
    @GET("app/category/lvl1")
    fun getPebbleCategoryLevel1(
            @Header("Authorization") token: String?
    ): Call<PebbleLvl1CategoryResponse>

    /**
     * Retrofit URL-encodes the id before putting it into the path, so characters such as a slash
     * cannot add extra path segments.
     */
    @GET("app/category/{id}/lvl2")
    fun getPebbleCategoryLevel2(
            @Header("Authorization") token: String?,
            @Path("id") id: String
    ): Call<PebbleLvl2CategoryResponse>

    @GET("pebble/series")
    fun getPebbleSeries(
            @Header("Authorization") token: String?,
            @Query("page") page: Int?
    ): Call<PebbleSeriesResponse>

    /**
     * Each array element becomes its own repeated id parameter. For example, ["a","b"] gives
     * ?id=a&id=b, and an empty array sends no id at all.
     */
    @GET("pebble/series/id")
    fun getPebbleSeriesById(
            @Header("Authorization") token: String?,
            @Query("id") ids: Array<String>
    ): Call<PebbleSeriesResponse>

    @GET("pebble/collection")
    fun getPebbleCollections(
            @Header("Authorization") token: String?
    ): Call<PebbleCollectionResponse>

    /**
     * Unlike getPebbleByInfluencerIdResponse, no influencer id is sent here, only the token and
     * the page.
     */
    @GET("app/influencer/pebble")
    fun getPebblesCreatorProfile(
            @Header("Authorization") token: String,
            @Query("page") page: Int
    ): Call<GetPebbleByInfluencerIdResponse>

    @GET("catalog/influencer")
    fun getCatalogByInfluencerId(
            @Header("Authorization") token: String?,
            @Query("influencer_id") id: String,
            @Query("page") page: Int
    ): Call<GetCatalogByInfluencerIdResponse>

    /**
     * Declares no Authorization header, so the catalog detail request is sent without credentials.
     */
    @GET("app/catalog/{id}")
    fun getCatalogInfoById(
            @Path("id") id: String
    ): Call<GetCatalogInfoByIdResponse>

    /**
     * The query key is camelCase catalogId, while the review post below sends its data in a JSON
     * body instead.
     */
    @GET("app/review/catalog")
    fun getCatalogReviews(
            @Header("Authorization") token: String,
            @Query("catalogId") id: String
    ): Call<GetReviewStoryResponse>

    @POST("app/review")
    @Headers("Content-Type: application/json")
    fun postReviewStory(
            @Header("Authorization") token: String,
            @Body body: PostReviewRequest
    ): Call<PostReviewResponse>

    /**
     * Same path as getPebbleCategoryLevel1 but with no header, parsed into the catalog category
     * model.
     */
    @GET("app/category/lvl1")
    fun getCategoryLevel1(
    ):Call<GetCategoryLvl1Response>

    @GET("app/category/{lvl1_id}/lvl2")
    fun getCategoryLevel2(
        @Path("lvl1_id") id:String):Call<GetCategoryLvl2Response>

    @GET("app/category/{id}/lvl3")
    fun getCategoryLevel3(
        @Path("id") id:String):Call<GetCategoryLevel3Response>

    /**
     * A null sort, page or brandName is left out of the URL. Each brandName entry becomes a repeated
     * brandName parameter, and an empty list adds none.
     */
    @GET("app/catalog/category/{id}")
    fun getProductsByCategoryId(
            @Path("id") id:String,
            @Query("sort") sort: Int?,
        @Query("page") page: Int?,
        @Query("brandName") brandName: ArrayList<String>?
    ):Call<GetProductByCategoryIdResponse>

    /**
     * This and the two sign-in calls below send credentials only in the JSON body and declare no
     * Authorization header.
     */
    @POST("customer/email/signup")
    @Headers("Content-Type: application/json")
    fun userSignUpEmail(
        @Body signUpEmail: SignUpEmailRequest
    ): Call<ApiHitResponse>

    @POST("customer/email/login")
    @Headers("Content-Type: application/json")
    fun userSignInEmail(
        @Body signInEmail: SignInEmailRequest
    ): Call<ApiHitResponse>

    @POST("customer/social/login")
    @Headers("Content-Type: application/json")
    fun userSignInSocial(
        @Body signInSocial: SignInSocialRequest
    ): Call<ApiHitResponse>

    @POST("user/verify-email")
    @Headers("Content-Type: application/json")
    fun userVerifyEmail(
        @Body verifyEmail: VerifyEmail
    ): Call<ApiHitResponse>

    /**
     * The fixed returnToken=true query is part of the path string. Unlike userVerifyEmail, this
     * call also sends a token and parses VerifyEmailResponse.
     */
    @POST("user/verify-email?returnToken=true")
    @Headers("Content-Type: application/json")
    fun userVerifyEmailWithToken(
        @Header("Authorization") token: String,
        @Body verifyEmail: VerifyEmail
    ): Call<VerifyEmailResponse>

    /**
     * The body is a free-form map, so only the keys the caller puts in it are serialized, and
     * mistyped keys are not caught at compile time.
     */
    @PUT("customer?returnToken=true")
    @Headers("Content-Type: application/json")
    fun userDetailWithToken(
            @Header("Authorization") token: String,
            @Body userDetail: HashMap<String,Any>
    ): Call<UserDetailUploadedResponse>

    /**
     * Sends an image location in a JSON body and declares no Authorization header.
     */
    @POST("image/upload")
    @Headers("Content-Type: application/json")
    fun uploadImageUri(
        @Body uploadImageUrl: UploadImageUrl
    ): Call<UploadImageResponse>

    /**
     * Same customer path as userDetailWithToken, but with a typed body, no token header and no
     * returnToken query.
     */
    @PUT("customer")
    @Headers("Content-Type: application/json")
    fun userDetail(
        @Body userDetail: UserDetailRequest
    ): Call<ApiHitResponse>

    @GET("me")
    fun getProfileDetail(
            @Header("Authorization") token: String
    ): Call<UserInfoResponse>

    @POST("me")
    fun getProfileDetailWithToken(
            @Header("Authorization") token: String
    ): Call<PostUserInfoResponse>

    /**
     * The user id goes in the path, and the token still travels separately in the header.
     */
    @GET("app/wishlist/{user_id}")
    fun getWishList(
            @Header("Authorization") token: String,
            @Path("user_id") id: String
    ): Call<GetWishlistResponse>

    @GET("v2/app/wishlist/{user_id}")
    fun getWishListV2(
            @Header("Authorization") token: String,
            @Path("user_id") id: String
    ): Call<GetWishListV2Response>

    @PUT("app/wishlist")
    @Headers("Content-Type: application/json")
    fun addToWishList(
            @Header("Authorization") token: String,
            @Body addToWishListRequest: AddToWishListRequest
    ): Call<AddToWishListResponse>

    /**
     * Versioned counterpart of addToWishList, taking AddToWishListRequestV2 and parsing the same
     * response type.
     */
    @PUT("v2/app/wishlist")
    @Headers("Content-Type: application/json")
    fun addToWishListv2(
            @Header("Authorization") token: String,
            @Body addToWishListRequest: AddToWishListRequestV2
    ): Call<AddToWishListResponse>

    @HTTP(method = "DELETE", path = "v2/app/wishlist", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteFromWishList(
            @Header("Authorization") token: String,
            @Body addToWishListRequest: AddToWishListRequest
    ): Call<AddToWishListResponse>

    /**
     * There is no body, so Retrofit sends the Content-Type value as an ordinary header. No
     * Authorization header is declared, and the id travels as a query value.
     */
    @GET("app/notifications")
    @Headers("Content-Type: application/json")
    fun getNotifications(
        @Query("page") page: Int,
        @Query("id") id:String
    ): Call<NotificationResponse>

    @GET("app/brand/{id}")
    fun getBrandInfo(
            @Header("Authorization") token: String?,
            @Path("id") id: String
    ): Call<GetBrandInfoResponse>

    /**
     * Looks a brand up by user name instead of id, returning the same GetBrandInfoResponse shape.
     */
    @GET("app/brand/username/{user_name}")
    fun getBrandInfoByUserName(
        @Header("Authorization") token: String?,
        @Path("user_name") id: String
    ): Call<GetBrandInfoResponse>

    /**
     * Reads brand data through POST with a JSON body, reusing GetInfluencerBasicRequest as the
     * request type for brands too.
     */
    @POST("app/brand/basic")
    @Headers("Content-Type: application/json")
    fun getBrandBasic(
            @Header("Authorization") token: String?,
            @Body getInfluencerBasicRequest: GetInfluencerBasicRequest
    ): Call<GetBrandBasicResponse>

    @POST("app/influencer/basic")
    @Headers("Content-Type: application/json")
    fun getInfluencerBasic(
            @Header("Authorization") token: String?,
            @Body getInfluencerBasicRequest: GetInfluencerBasicRequest
    ): Call<GetInfluencerBasicResponse>

    @GET("app/influencer/{id}")
    fun getInfluencerInfo(
            @Header("Authorization") token: String?,
            @Path("id") id: String
    ): Call<GetInfluencerInfoResponse>

    @GET("app/influencer/username/{user_name}")
    fun getInfluencerInfoByUserName(
        @Header("Authorization") token: String?,
        @Path("user_name") userName: String
    ): Call<GetInfluencerInfoResponse>

    /**
     * The type=self query is fixed in the path and cannot be changed by the caller.
     */
    @GET("app/influencer/products?type=self")
    fun getFeaturedProducts(
        @Header("Authorization") token: String
    ): Call<GetFeaturedProducts>

    /**
     * The Kotlin parameter is catalogId, but it is sent under the query key "query".
     */
    @GET("app/catalog/similar")
    fun getRecommendedProductsByCatalogId(
        @Query("query") catalogId: String
    ):Call<GetRecommendedProductResponse>

    /**
     * Same path as getCatalogByBrandId. This version needs a token and parses AddProductResponse,
     * while that one takes an optional token and parses GetCatalogByIdsResponse.
     */
    @GET("app/brand/catalog")
    fun getBrandProducts(
            @Header("Authorization") token: String,
            @Query("page") page: Int,
            @Query("brand_id") brandId: String
    ): Call<AddProductResponse>

    @GET("app/brand/catalog")
    fun getCatalogByBrandId(
            @Header("Authorization") token: String?,
            @Query("brand_id") id: String,
            @Query("page") page: Int
    ): Call<GetCatalogByIdsResponse>

    /**
     * The caller supplies the complete URL, query included. The reply is parsed as
     * AddProductResponse, while getCatalogByIds below parses it as GetCatalogByIdsResponse.
     */
    @GET
    fun getCatalogsAsAddProducts(
            @Url url: String,
    ):Call<AddProductResponse>

    @GET
    fun getCatalogByIds(
            @Url url: String,
    ):Call<GetCatalogByIdsResponse>

    /**
     * All three arguments are nullable, and each one passed as null is left out of the request.
     */
    @GET("app/collections")
    fun getCollections(
            @Header("Authorization") token: String?,
            @Query("page") page: Int?,
            @Query("size") size: Int?
    ): Call<GetCollectionsResponse>

    @GET("app/influencer/collections")
    fun getCollectionOnCreatorProfile(
            @Header("Authorization") token: String,
            @Query("influencer_id") id: String,
            @Query("page") page: Int,
            @Query("size") size: Int?
    ): Call<GetCreatorCollectionResponse>

    /**
     * Declares no Authorization header and always sends both influencer_id and page.
     */
    @GET("app/influencer/collections/active")
    fun getCreatorCollections(
            @Query("influencer_id") id: String,
            @Query("page") page: Int
    ): Call<GetCreatorCollectionResponse>

    /**
     * The DELETE carries no body. The user is identified by the path segment and the token.
     */
    @DELETE("app/cart/{user_id}/coupon")
    fun deleteCoupon(
            @Header("Authorization") token: String,
            @Path("user_id") userId: String
    ): Call<ApiResponse>

    /**
     * The coupon data goes in a free-form map body, and the reply is parsed as a full
     * GetCartResponse rather than a status.
     */
    @POST("app/cart/{user_id}/coupon")
    @Headers("Content-Type: application/json")
    fun applyCoupon(
            @Header("Authorization") token: String,
            @Path("user_id") userId: String,
            @Body body: HashMap<String, Any>
    ): Call<GetCartResponse>

    /**
     * The parameter is named userId but fills the {id} placeholder.
     */
    @GET("app/cart/{id}")
    fun getCart(
            @Header("Authorization") token: String,
            @Path("id") userId: String
    ): Call<GetCartResponse>

    @POST("app/cart")
    @Headers("Content-Type: application/json")
    fun addToCart(
            @Header("Authorization") token: String,
            @Body addToCartRequestBody: AddToCartRequestBody
    ): Call<AddToCartResponse>

    /**
     * The reply is parsed as the whole cart, GetCartResponse, not just the changed item.
     */
    @PUT("app/cart/item")
    @Headers("Content-Type: application/json")
    fun updateCartItem(
            @Header("Authorization") token: String,
            @Body updateCartRequest: UpdateCartItemRequest
    ): Call<GetCartResponse>

    /**
     * The versioned checkout sends source and platform as required query strings. The COD variant
     * below uses the unversioned path.
     */
    @GET("v2/app/cart/{user_id}/checkout")
    fun cartCheckout(
            @Header("Authorization") token: String,
            @Path("user_id") id: String,
            @Query("source") source: String,
            @Query("platform") platform: String
    ): Call<CartCheckoutResponse>

    @PUT("customer/address")
    @Headers("Content-Type: application/json")
    fun addAddress(
            @Header("Authorization") token: String,
            @Body addAddressRequest: AddAddressRequest
    ): Call<AddAddressResponse>

    /**
     * Both ids go as query parameters on a body-less DELETE, and the reply is parsed with
     * PostFollowResponse.
     */
    @DELETE("customer/address")
    fun deleteAddress(
            @Header("Authorization") token: String,
            @Query("user_id") userId: String,
            @Query("address_id") addressId: String
    ): Call<PostFollowResponse>

    @GET("customer/{user_id}/address")
    fun getAddresses(
            @Header("Authorization") token: String,
            @Path("user_id") userId: String
    ): Call<GetAddressResponse>

    /**
     * Editing uses PUT on customer/address/edit, while adding uses PUT on customer/address. Both
     * expect a JSON body.
     */
    @PUT("customer/address/edit")
    @Headers("Content-Type: application/json")
    fun editAddress(
            @Header("Authorization") token: String,
            @Body editAddressRequest: EditAddressRequest
    ): Call<PostFollowResponse>

    @POST("app/cart/address")
    @Headers("Content-Type: application/json")
    fun setAddress(
            @Header("Authorization") token: String,
            @Body setAddressRequest: SetAddressRequest
    ): Call<SetAddressResponse>

    /**
     * The four follow and unfollow calls share PostFollowRequest and PostFollowResponse. Only the
     * path decides whether a brand or an influencer is followed or unfollowed.
     */
    @POST("app/customer/brand/follow")
    @Headers("Content-Type: application/json")
    fun followBrand(
            @Header("Authorization") token: String,
            @Body postFollowRequest: PostFollowRequest
    ): Call<PostFollowResponse>

    @POST("app/customer/brand/unfollow")
    @Headers("Content-Type: application/json")
    fun unfollowBrand(
            @Header("Authorization") token: String,
            @Body postFollowRequest: PostFollowRequest
    ): Call<PostFollowResponse>

    @POST("app/customer/influencer/follow")
    @Headers("Content-Type: application/json")
    fun followInfluencer(
            @Header("Authorization") token: String,
            @Body postFollowRequest: PostFollowRequest
    ): Call<PostFollowResponse>

    @POST("app/customer/influencer/unfollow")
    @Headers("Content-Type: application/json")
    fun unfollowInfluencer(
            @Header("Authorization") token: String,
            @Body postFollowRequest: PostFollowRequest
    ): Call<PostFollowResponse>

    @POST("content/like")
    @Headers("Content-Type: application/json")
    fun postLike(
            @Header("Authorization") token: String,
            @Body postLikeRequestBody: PostLikeRequestBody
    ): Call<PostLikeResponse>

    /**
     * The view report is parsed with PostLikeResponse, the same type the like call uses.
     */
    @POST("content/view")
    @Headers("Content-Type: application/json")
    fun postView(
            @Header("Authorization") token: String,
            @Body pebblePostViewRequest: PebblePostViewRequest
    ): Call<PostLikeResponse>

    /**
     * Kotlin resolves this overload by its parameter list. This version sends no token and returns
     * the raw ResponseBody, which the caller must close.
     */
    @POST("live/{live_id}/comment")
    @Headers("Content-Type: application/json")
    fun postComment(
            @Path("live_id") liveId: String,
            @Body postCommentRequestBody: PostCommentRequestBody
    ): Call<ResponseBody>

    /**
     * Token-bearing overload with a different request body type, parsed into PostCommentResponse.
     */
    @POST("live/{live_id}/comment")
    @Headers("Content-Type: application/json")
    fun postComment(
            @Header("Authorization") token: String,
            @Path("live_id") liveId: String,
            @Body postCommentRequest: PostCommentRequest
    ): Call<PostCommentResponse>

    @GET("live")
    fun getLiveStreams(
        @Header("Authorization") token: String,
    ): Call<GetLiveStreamResponse>

    /**
     * Versioned influencer listing, paged, that needs a token.
     */
    @GET("v2/app/influencer/live")
    fun getLivestreamByInfluencer(
        @Header("Authorization") token: String,
        @Query("page") page: Int
    ): Call<GetLivestreamByInfluencer>

    /**
     * Declares no Authorization header, so the stream info is requested without credentials.
     */
    @GET("live/{id}")
    fun getLiveStreamInfoById(
            @Path("id") id: String
    ): Call<GetLiveStreamByIdResponse>

    /**
     * GET live/{live_id}/join returns JoinLiveStreamResponse, while POST live/{live_id}/joined
     * below sends a body. The two paths differ only in their last segment.
     */
    @GET("live/{live_id}/join")
    fun joinLiveStream(
            @Header("Authorization") token: String,
            @Path("live_id") liveId: String
    ): Call<JoinLiveStreamResponse>


    @POST("live/{live_id}/joined")
    @Headers("Content-Type: application/json")
    fun pushJoinLiveStream(
            @Header("Authorization") token: String,
            @Path("live_id") liveId: String,
            @Body postJoinLivestreamRequest: PushJoinLivestreamRequest
    ): Call<PushJoinLivestreamResponse>

    /**
     * Generate and confirm both take ConfirmOtpRequest, so one body type serves both steps.
     */
    @POST("customer/otp/generate")
    @Headers("Content-Type: application/json")
    fun otpGenerate(
            @Body otp: ConfirmOtpRequest
    ): Call<ApiHitResponse>

    @POST("customer/otp/confirm")
    @Headers("Content-Type: application/json")
    fun otpConfirm(
            @Body confirmOtp: ConfirmOtpRequest
    ): Call<ApiHitResponse>

    /**
     * POST with the fixed failed_orders_required=true query in the path, plus the filter body.
     */
    @POST("order/user?failed_orders_required=true")
    @Headers("Content-Type: application/json")
    fun getOrderList(
            @Header("Authorization") token: String,
            @Body getOrderListRequest: GetOrderListRequest
    ): Call<GetOrderListResponse>

    @PUT("order/item/cancel")
    @Headers("Content-Type: application/json")
    fun cancelOrder(
            @Header("Authorization") token: String,
            @Body cancelOrderRequest: CancelOrderRequest
    ): Call<CancelOrderResponse>

    /**
     * Declares no Authorization header. The user and device identity travel only in the body.
     */
    @POST("app/token")
    @Headers("Content-Type: application/json")
    fun postDetails(
            @Body userAndDeviceDetails: UserAndDeviceDetails
    ): Call<ApiHitResponse>

    @HTTP(method = "DELETE", path = "app/token", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteToken(
            @Body deleteTokenJson: DeleteTokenJson
    ): Call<ApiHitResponse>

    /**
     * The reply is a top-level JSON array, so the return type is List rather than a wrapper
     * object. The caller provides the full URL.
     */
    @GET
    fun getPinCodeRelatedDetails(
        @Url url: String
    ): Call<List<GetPinCodeRelatedDetailsResponse>>

    /**
     * The free-text reason is URL-encoded into the query string of a body-less DELETE.
     */
    @DELETE("app/user")
    fun deleteAccount(
        @Header("Authorization") token: String,
        @Query("reason") reason:String
    ): Call<PostFollowResponse>

    /**
     * The platform=android query is fixed in the path, and everything else goes in the JSON body.
     */
    @POST("v2/web/express-checkout?platform=android")
    @Headers("Content-Type: application/json")
    fun expressCheckout(
        @Header("Authorization") token: String,
        @Body expressCheckoutRequest: ExpressCheckoutRequest
    ): Call<ExpressCheckoutResponse>

    @POST("order/transaction/simpl/initiate")
    @Headers("Content-Type: application/json")
    fun createSimplTransaction(
        @Header("Authorization") token: String,
        @Body createSimplTransactionRequest: CreateSimplTransactionRequest
    ): Call<CreateSimplTransactionResponse>

    @POST("order/transaction/juspay/process")
    @Headers("Content-Type: application/json")
    fun processUPITransaction(
        @Header("Authorization") token: String,
        @Body processPaytmTxnRequest: ProcessPaytmTxnRequest
    ): Call<ProcessPaytmTxnResponse>

    /**
     * There is no body, so Content-Type goes out as a plain header. The caller builds the full
     * URL, and the raw ResponseBody has to be closed after reading.
     */
    @GET
    @Headers("Content-Type: application/json")
    fun updateSimplTransactionStatus(
        @Header("Authorization") token: String,
        @Url url: String
    ): Call<ResponseBody>

    @GET("app/check/cod")
    fun checkCOD(
        @Header("Authorization") token: String
    ): Call<CODCartEligibilityResponse>

    /**
     * The Boolean cod value is written as "true" or "false" in the query. request_id, platform and
     * source are all required strings.
     */
    @GET("app/cart/{user_id}/checkout")
    fun checkoutCODCart(
        @Header("Authorization") token: String,
        @Path("user_id") userId: String,
        @Query("request_id") request_id: String,
        @Query("cod") cod: Boolean,
        @Query("platform") platform: String,
        @Query("source") source: String
    ): Call<CODCheckoutCartResponse>

    /**
     * The path begins with api/, so it resolves one segment deeper under the base URL than the
     * other order/transaction paths.
     */
    @POST("api/order/transaction/simpl/share")
    @Headers("Content-Type: application/json")
    fun shareSimplData(
        @Header("Authorization") token: String,
        @Body shareSimplDataRequest: ShareSimplDataRequest
    ): Call<PostFollowResponse>

    @HTTP(method = "DELETE", path = "app/influencer/products", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteProducts(
        @Header("Authorization") token: String,
        @Body catalog_ids: SaveProductBody
    ): Call<PostFollowResponse>

    @POST("app/influencer/products")
    @Headers("Content-Type: application/json")
    fun saveProduct(
        @Header("Authorization") token: String,
        @Body catalog_ids: SaveProductBody
    ): Call<SaveProductResponse>

    /**
     * Posts the creator application to the versioned path. Its status is read back through
     * checkInfluencerRequestStatus.
     */
    @POST("v2/app/user/influencer-request")
    @Headers("Content-Type: application/json")
    fun applyForCreatorsProfile(
        @Header("Authorization") token: String,
        @Body request: ApplyForCreatorRequest
    ): Call<ApiResponse>

    /**
     * Dates are plain strings; no format is checked here. A null query value is left out.
     */
    @GET("app/creator/commission")
    fun getCommission(
        @Header("Authorization") token: String,
        @Query("start_date") startDate: String?,
        @Query("end_date") endDate: String?,
        @Query("status") status: String?
    ): Call<GetCommissionInfoResponse>

    /**
     * Query values are sent in declaration order. A null one is left out.
     */
    @GET("app/creator/ledger")
    fun getAllCreatorTransactions(
        @Header("Authorization") token: String,
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("start_date") startDate: String?,
        @Query("end_date") endDate: String?,
        @Query("status") status: String?,
    ): Call<GetLedgerInfoResponse>

    /**
     * Token only, with no query and no body.
     */
    @GET("app/creator/payout-info")
    fun getPayoutInformation(
        @Header("Authorization") token: String,
    ): Call<GetPayoutInfoResponse>

    @POST("app/creator/debit-request")
    @Headers("Content-Type: application/json")
    fun createWithdrawalRequest(
        @Header("Authorization") token: String,
        @Body body: WithdrawalRequestBody
    ):Call<ApiResponse>

    /**
     * Sends the UPI details for checking in a JSON body, along with the token.
     */
    @POST("upi/check")
    @Headers("Content-Type: application/json")
    fun verifyUPI(
        @Header("Authorization") token: String,
        @Body body: UPIVerificationBody
    ):Call<UPIVerificationResponse>

    /**
     * The token is nullable, so without one the request goes out with no Authorization header.
     */
    @GET("app/sale")
    fun getSales(
        @Header("Authorization") token: String?,
    ):Call<GetSaleResponse>

    /**
     * Declares no Authorization header, so sale items are requested with only page and sale_id.
     */
    @GET("app/sale/items")
    fun getSaleItems(
        @Query("page") page: Int,
        @Query("sale_id") saleId:String
    ):Call<GetCatalogByIdsResponse>

    /**
     * Declares no header, query or body, and parses the reply as GetBankByJuspayResponse.
     */
    @GET("merchants/hypd/paymentmethods")
    fun getBankByJuspay():Call<GetBankByJuspayResponse>

    /**
     * The id goes as a query value rather than a path segment, and no Authorization header is
     * declared.
     */
    @GET("app/subcollection")
    fun getSubCollectionById(
        @Query("id") id: String,
    ): Call<SubCollectionByIdResponse>

    /**
     * version=2 is fixed in the path, and Retrofit appends the code query after it.
     */
    @GET("app/get-coupon?version=2")
    fun getCouponByCode(
        @Header("Authorization") token: String,
        @Query("code") code: String,
    ): Call<GetCouponByCodeResponse>

    @GET("app/coupons?version=2")
    fun getCoupons(
        @Header("Authorization") token: String,
    ): Call<GetCouponsResponse>

    /**
     * The order of the annotations does not affect the request. The body is a free-form map, as in
     * userDetailWithToken.
     */
    @Headers("Content-Type: application/json")
    @PUT("v2/app/influencer")
    fun updateInfluencerDetails(
        @Header("Authorization") token: String,
        @Body userDetail: HashMap<String, Any>
    ): Call<UpdateInfluencerResponse>

    /**
     * Creates a stream from PostCreateLive. The start and stop calls below then take the stream id
     * in the path.
     */
    @POST("app/influencer/live")
    @Headers("Content-Type: application/json")
    fun createLivestream(
        @Header("Authorization") token: String,
        @Body postCreateLive: PostCreateLive
    ):Call<CreateLiveResponse>

    /**
     * The Content-Type argument sets the media type of the raw RequestBody, which goes out
     * unconverted. No Authorization header is declared, and the URL is supplied whole.
     */
    @PUT
    fun uploadFile(
        @Header("Content-Type") contentType: String,
        @Url uploadUrl: String,
        @Body file: RequestBody
    ): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("app/influencer/pebble")
    fun uploadPebbleRequest(
        @Header("Authorization") token: String,
        @Body body: UploadPebbleRequest
    ): Call<UploadPebbleResponse>

    /**
     * The customer id fills the path placeholder, and the reply is parsed as CustomerDetails.
     */
    @GET("app/customer/{customer_id}")
    fun getCustomerDetails(
        @Header("Authorization") token: String,
        @Path("customer_id") customerId:String
    ) : Call<CustomerDetails>

    /**
     * Sends the eligibility body to app/express-checkout/check/cod, while
     * checkoutCODExpressCheckout below posts to app/express-checkout itself.
     */
    @Headers("Content-Type: application/json")
    @POST("app/express-checkout/check/cod")
    fun checkCODEligibilityExpressCheckout(
        @Header("Authorization") token: String,
        @Body body: ExpressCheckoutEligibilityBody
    ):Call<ExpressCheckoutEligibilityResponse>

    @Headers("Content-Type: application/json")
    @POST("app/express-checkout")
    fun checkoutCODExpressCheckout(
        @Header("Authorization") token: String,
        @Body body: ExpressCODCheckoutBody
    ):Call<ExpressCODCheckoutResponse>

    /**
     * No Content-Type annotation is declared here, so the body's media type is whatever the
     * configured converter supplies.
     */
    @POST("app/express-checkout/info")
    fun selectedCouponDetails(
        @Header("Authorization") token: String,
        @Body body: SelectedCouponDetailBody
    ):Call<SelectedCouponDetailResponse>

    /**
     * POST to this path creates a collection. The PUT calls below, with their different bodies,
     * share the same path.
     */
    @Headers("Content-Type: application/json")
    @POST("app/influencer/collection")
    fun postCollections(
        @Header("Authorization") token: String,
        @Body body: PostCollectionBody
    ):Call<CollectionPostResponse>

    @Headers("Content-Type: application/json")
    @PUT("app/influencer/collection")
    fun editCollectionRequest(
        @Header("Authorization") token: String,
        @Body body: EditCollectionRequest
    ):Call<EditCollectionResponse>

    /**
     * Sends exactly the same request shape as editCollectionRequest: same verb, path and body
     * type. Only the Kotlin name differs.
     */
    @Headers("Content-Type: application/json")
    @PUT("app/influencer/collection")
    fun moveToDraftRequest(
        @Header("Authorization") token: String,
        @Body body: EditCollectionRequest
    ):Call<EditCollectionResponse>

    /**
     * Uses POST with MoveToDraftBody on the collection path and parses MoveToDraftResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("app/influencer/collection")
    fun moveToDraft(
        @Header("Authorization") token: String,
        @Body body: MoveToDraftBody
    ):Call<MoveToDraftResponse>

    /**
     * PUT on the collection path with DeleteCollectionRequest as the body, so only the body type
     * tells it apart from the edit call.
     */
    @Headers("Content-Type: application/json")
    @PUT("app/influencer/collection")
    fun deleteCollectionRequest(
        @Header("Authorization") token: String,
        @Body body: DeleteCollectionRequest
    ):Call<DeleteCollectionResponse>

    /**
     * The live id fills {liveID} and the products go in the body. The raw ResponseBody reply must
     * be closed after use.
     */
    @POST("app/live/{liveID}/catalog")
    @Headers("Content-Type: application/json")
    fun pinProductInLive(
        @Header("Authorization") token: String,
        @Path("liveID") id:String,
        @Body request: PinProductsToLiveRequest
    ):Call<ResponseBody>

    /**
     * Start and stop are both plain GETs that differ only in the last path segment, and each
     * returns an unparsed body.
     */
    @GET("app/live/{liveID}/start")
    fun startLiveStream(
        @Header("Authorization") token: String,
        @Path("liveID") id: String
    ): Call<ResponseBody>

    @GET("app/live/{liveID}/stop")
    fun stopLiveStream(
        @Header("Authorization") token: String,
        @Path("liveID") id: String
    ): Call<ResponseBody>

    /**
     * getRestoreId reads the value with GET, and setRestoreId stores one with POST on the same
     * path.
     */
    @GET("restore-id")
    fun getRestoreId(
        @Header("Authorization") token: String,
    ): Call<RestoreIdResponse>

    @POST("restore-id")
    @Headers("Content-Type: application/json")
    fun setRestoreId(
        @Header("Authorization") token: String,
        @Body restore_id: RestoreIdRequest,
    ): Call<RestoreIdResponse>

    /**
     * Declares no Authorization header and sends the id only as a query value.
     */
    @GET("app/size/get")
    fun getSizeProfile(
        @Query("id") id: String
    ):Call<SizeProfileResponse>
}
