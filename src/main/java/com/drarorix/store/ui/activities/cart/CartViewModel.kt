/*
 * Exposes cart, checkout, coupon, payment and influencer requests to the UI as LiveData, and holds
 * no state of its own. Every method builds a fresh repository instance on each call and returns
 * that repository's LiveData directly, so each call starts its own request and gives its own
 * stream to observe. Most calls go to CartRepository. User details, Simpl transactions,
 * add-to-cart, Simpl data sharing and influencer info go to five other repositories. All methods
 * take a token, which is nullable only for influencer info.
 */
package com.drarorix.store.ui.activities.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToCartResponse
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.CartCheckoutResponse
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.CreateSimplTransactionResponse
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.ProcessPaytmTxnResponse
import com.drarorix.store.model.ShareSimplDataRequest
import com.drarorix.store.model.UpdateCartItemRequest
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.cod.CODCartEligibilityResponse
import com.drarorix.store.model.cod.CODCheckoutCartResponse
import com.drarorix.store.model.coupons.GetCouponByCodeResponse
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.model.coupons.SelectedCouponDetailResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandRepository
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsRepository
import com.drarorix.store.ui.activities.productDetails.ProductDetailsRepository
import com.drarorix.store.ui.activities.simpl.SimplRepository

import java.util.HashMap

/**
 * Because no result is cached in a field, calling a method again after a configuration change
 * sends a new request instead of reusing an earlier LiveData.
 */
class CartViewModel : ViewModel() {
 fun getCart(token: String, userId: String): LiveData<GetCartResponse> {
  return CartRepository().getCart(token, userId)
 }

 fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> {
  return LiveStreamRepository().getUserLoggedInDetail(token)
 }

 /**
  * Forwards token, id, source and platform in that order, which differs from checkoutCOD, where
  * platform comes before source.
  */
 fun cartCheckoutViewModel(
     token: String,
     id: String,
     source: String,
     platform: String,
 ): LiveData<CartCheckoutResponse> {
  return CartRepository().cartCheckout(token, id, source, platform)
 }

 fun createSimplTransaction(
     token: String,
     createSimplTransactionRequest: CreateSimplTransactionRequest
 ): LiveData<CreateSimplTransactionResponse> {
  return PaymentMethodsRepository().createSimplRequest(token, createSimplTransactionRequest)
 }

 fun updateCartItem(
     token: String,
     updateCartItemRequest: UpdateCartItemRequest
 ): LiveData<GetCartResponse> {
  return CartRepository().updateCartItem(token, updateCartItemRequest)
 }

 fun addToCart(
     token: String,
     addToCartRequestBody: AddToCartRequestBody
 ): LiveData<AddToCartResponse> {
  return ProductDetailsRepository().addToCart(token, addToCartRequestBody)
 }

 fun shareSimplData(
     token: String,
     shareSimplDataRequest: ShareSimplDataRequest
 ): LiveData<PostFollowResponse> {
  return SimplRepository().shareSimplData(token, shareSimplDataRequest)
 }

 fun processUPITxn(
     token: String,
     orderId: String
 ): LiveData<ProcessPaytmTxnResponse> {
  // Passes the order id before the token, the reverse of this method's own parameter order.
  return CartRepository().processUPITxn(
      orderId, token
  )
 }

 fun getCoupon(token: String): LiveData<GetCouponsResponse> {
  return CartRepository().getCoupons(token)
 }
 fun getCouponByCode(
     token: String,
     code: String
 ): LiveData<GetCouponByCodeResponse> {
  return CartRepository().getCouponByCode(token, code)
 }

 /**
  * The user id moves ahead of the coupon body when forwarded, and the result is the updated cart
  * rather than a coupon object.
  */
 fun applyCoupon(token: String, body: HashMap<String, Any>, userId: String): LiveData<GetCartResponse> {
  return CartRepository().applyCoupon(token, userId, body)
 }
 fun deleteCoupon(token: String, userId: String): LiveData<ApiResponse> {
  return CartRepository().deleteCoupon(token, userId)
 }
 fun checkCOD(token: String) : LiveData<CODCartEligibilityResponse> {
  return CartRepository().checkCOD(token)
 }

 /**
  * All six arguments are forwarded in the same order they arrive.
  */
 fun checkoutCOD(
     token: String,
     userId: String,
     request_id: String,
     cod: Boolean,
     platform: String,
     source: String
 ) : LiveData<CODCheckoutCartResponse> {
  return CartRepository().checkoutCOD(token, userId, request_id, cod, platform, source)
 }
 fun getSelectedCouponDetail(token: String, body: SelectedCouponDetailBody) : LiveData<SelectedCouponDetailResponse> {
  return CartRepository().getSelectedCouponDetail(token, body)
 }
 /**
  * This is the only method whose token may be null; it is forwarded as is, after the id.
  */
 fun getInfluencerInfo(id: String, token: String?) : LiveData<GetInfluencerInfoResponse> {
  return InfluencerBrandRepository().getInfluencerInfo(id, token)
 }

}
