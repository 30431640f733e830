/*
 * Exposes the category-level-3 catalog requests and the wishlist operations to the UI as read-only
 * LiveData. Each method constructs a new repository and returns the LiveData of a single request,
 * so the ViewModel holds no state. Calling a method again fires a new request and yields a new
 * LiveData, and an observer of an earlier one never receives the later result.
 */
package com.drarorix.store.ui.activities.categoryLevel3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCategoryLevel3Response
import com.drarorix.store.model.GetProductByCategoryIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.GetWishlistResponse
import com.drarorix.store.model.brandwisesearchmodels.AddProductResponse
import com.drarorix.store.ui.activities.productDetails.ProductDetailsRepository
import com.drarorix.store.ui.activities.wishlist.WishListRepository

class CategoryLevel3ViewModel : ViewModel() {
    /**
     * The repository returns a MutableLiveData, and the LiveData return type stops callers from
     * setting values on it.
     */
    fun getCategoryLevel3(id: String): LiveData<GetCategoryLevel3Response> {
        val response = CategoryLevel3Repository()
            .getCategoryLevel3(id)

        return response
    }

    /**
     * Parameters pass through unchanged. Paging and filtering are driven entirely by the caller,
     * which must observe each returned LiveData separately.
     */
    fun getProductsByCategoryId(id: String,sort:Int?,page:Int?,brandName:ArrayList<String>?): LiveData<GetProductByCategoryIdResponse> {
        val response = CategoryLevel3Repository()
            .getProductsByCategoryId(id,sort,page,brandName)

        return response
    }

    /**
     * Wishlist additions are delegated to ProductDetailsRepository, with the token supplied on
     * each call.
     */
    fun addToWishListV2(token: String, addToWishListRequestV2: AddToWishListRequestV2): LiveData<AddToWishListResponse> {
        val response = ProductDetailsRepository()
            .addToWishListV2(token, addToWishListRequestV2)

        return response
    }

    fun getWishListV2(token: String, userId: String): LiveData<GetWishListV2Response> {
        return WishListRepository().getWishListV2(token, userId)
    }
    fun getCatalogByIds(ids:String): LiveData<GetCatalogByIdsResponse>{
        return CategoryLevel3Repository().getCatalogByIds(ids)
    }
    fun getCatalogsAsAddProducts(ids:String): LiveData<AddProductResponse>{
        return CategoryLevel3Repository().getCatalogsAsAddProducts(ids)
    }
    fun getSaleItems(page: Int, saleId: String): LiveData<GetCatalogByIdsResponse> {
        return CategoryLevel3Repository().getSaleItems(page, saleId)
    }
    /**
     * Removal takes AddToWishListRequest, while addToWishListV2 takes AddToWishListRequestV2, so
     * callers build different request objects for adding and for removing.
     */
    fun deleteFromWishList(token: String,addToWishListRequest: AddToWishListRequest): LiveData<AddToWishListResponse> {
        val response = ProductDetailsRepository()
            .deleteFromWishList(token,addToWishListRequest)

        return response
    }
    /**
     * Sits alongside getWishListV2, and both delegate to WishListRepository. They return different
     * response types, so callers must pick the one matching the model they parse.
     */
    fun getWishList(
        token: String,
        userId: String
    ): LiveData<GetWishlistResponse> {
        val response = WishListRepository()
            .getWishList(token,userId)

        return response
    }

}
