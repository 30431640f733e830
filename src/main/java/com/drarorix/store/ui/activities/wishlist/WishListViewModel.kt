/*
 * Gives the UI wish list reads, add and delete actions and catalog lookups by passing each call to
 * a repository. It keeps no state: every call creates a new repository and returns the new
 * LiveData that repository fills. Each invocation therefore starts its own request, and callers
 * must observe the instance they get back.
 */
package com.drarorix.store.ui.activities.wishlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Repository
import com.drarorix.store.ui.activities.productDetails.ProductDetailsRepository

class WishListViewModel : ViewModel() {

    /**
     * Adding and removing both go through ProductDetailsRepository; deletion takes the same
     * AddToWishListRequest type as adding.
     */
    fun addToWishList(
        token: String,
        addToWishListRequest: AddToWishListRequest
    ): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().addToWishList(token, addToWishListRequest)

    fun addToWishListV2(
        token: String,
        addToWishListRequestV2: AddToWishListRequestV2
    ): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().addToWishListV2(token, addToWishListRequestV2)

    fun deleteFromWishList(
        token: String,
        addToWishListRequest: AddToWishListRequest
    ): LiveData<AddToWishListResponse> =
        ProductDetailsRepository().deleteFromWishList(token, addToWishListRequest)

    fun getWishList(token: String, userId: String): LiveData<GetWishlistResponse> =
        WishListRepository().getWishList(token, userId)

    fun getWishListV2(token: String, userId: String): LiveData<GetWishListV2Response> =
        WishListRepository().getWishListV2(token, userId)

    /**
     * Catalog details come from CategoryLevel3Repository, and ids is forwarded unchanged as one
     * string.
     */
    fun getCatalogByIds(ids: String): LiveData<GetCatalogByIdsResponse> =
        CategoryLevel3Repository().getCatalogByIds(ids)

}
