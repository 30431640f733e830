/*
 * Passes brand and product requests from the screen to BrandRepository, one method per request.
 * Each call builds a new BrandRepository and returns its LiveData unchanged, so the ViewModel
 * keeps no state. Repeated calls give separate LiveData objects, and the caller must observe the
 * one each call returns. Nullable tokens, pages and ids are forwarded as given.
 */
package com.drarorix.store.ui.activities.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.GetBrandProductSearchResponse
import com.drarorix.store.model.GetBrandsResponse
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.brandwisesearchmodels.AddProductResponse
import com.drarorix.store.model.brandwisesearchmodels.SearchProductResponse

class BrandViewModel: ViewModel() {

    fun getBrand(token:String?,page:Int?,size:Int?) :LiveData<GetBrandsResponse>
    {
        return BrandRepository().getBrands(token,page,size)
    }

    fun getBrandProducts(token:String?,page:Int?,brandId:String?) :LiveData<AddProductResponse>
    {
        return BrandRepository().getBrandProducts(token,page,brandId)
    }

    fun getBrandSearchedProducts(query:String?,page:Int?) :LiveData<GetBrandProductSearchResponse>
    {
        return BrandRepository().getSearchedBrandProducts(query,page)
    }
    fun getSearchedProducts(query:String?,page:Int?,brandId:String?) :LiveData<SearchProductResponse>
    {
        return BrandRepository().getSearchedProducts(query,page,brandId)
    }
    fun saveProducts(token: String?, body: SaveProductBody):LiveData<SaveProductResponse >{
        return BrandRepository().saveProducts(token,body)
    }
    fun deleteProducts(token: String?, body: SaveProductBody):LiveData<PostFollowResponse >{
        return BrandRepository().deleteProducts(token,body)
    }

    /**
     * Unlike the other methods, this one exposes MutableLiveData, so callers can also set values
     * on the returned object.
     */
    fun getAllProducts(query: String?, page: Int?): MutableLiveData<SearchProductResponse> {
        return BrandRepository().getAllProducts(query,page)

    }
}
