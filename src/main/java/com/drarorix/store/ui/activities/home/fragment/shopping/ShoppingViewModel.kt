/*
 * Exposes the shopping screen's data requests as LiveData by handing each call to a repository:
 * catalog requests go to ShoppingRepository, wishlist changes to ProductDetailsRepository,
 * wishlist reads to WishListRepository and the cart to CartRepository. The ViewModel holds no
 * state, so every call creates a new repository and starts a new request, and callers must observe
 * each returned LiveData separately.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.GetCategoryLvl1Response
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.model.GetSaleResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.model.collection.SubCollectionByIdResponse
import com.drarorix.store.ui.activities.cart.CartRepository
import com.drarorix.store.ui.activities.productDetails.ProductDetailsRepository
import com.drarorix.store.ui.activities.wishlist.WishListRepository

class ShoppingViewModel : ViewModel() {

    /**
     * Each call yields a fresh LiveData, so calling again after a configuration change sends the
     * request again instead of reusing an earlier result.
     */
    fun getCategoryLvl1(): LiveData<GetCategoryLvl1Response> = ShoppingRepository().getCategoryLvl1()

    fun getCollections(token: String?, page: Int?, size: Int?): LiveData<GetCollectionsResponse> = ShoppingRepository().getCollections(token, page, size)

    fun getSubCollectionById(id: String): LiveData<SubCollectionByIdResponse> = ShoppingRepository().getSubCollectionById(id)

    fun getSales(token: String?): LiveData<GetSaleResponse> = ShoppingRepository().getSales(token)

    fun addToWishListV2(token: String, addToWishListRequest: AddToWishListRequestV2): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().addToWishListV2(token, addToWishListRequest)

    /**
     * Removal takes the AddToWishListRequest type, not the V2 request used by addToWishListV2.
     */
    fun deleteFromWishList(token: String, addToWishListRequest: AddToWishListRequest): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().deleteFromWishList(token, addToWishListRequest)

    fun getWishList(token: String, userId: String): LiveData<GetWishlistResponse> =
        WishListRepository().getWishList(token, userId)

    fun getWishListV2(token: String, userId: String): LiveData<GetWishListV2Response> =
        WishListRepository().getWishListV2(token, userId)

    fun getCart(token: String, userId: String): LiveData<GetCartResponse> = CartRepository().getCart(token, userId)
}
