/*
 * Starts asynchronous Retrofit calls for the creator-profile screen and hands back LiveData that
 * the matching callback fills later. Each method builds its own RetrofitClient for its host,
 * creates a fresh MutableLiveData, enqueues the call and returns at once. The returned LiveData
 * stays empty until the response or failure arrives.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.creatorProfile.ApplyForCreatorRequest
import com.drarorix.store.model.creatorProfile.GetFeaturedProducts

class CreatorsProfileRepository {

    private val entityUrl = "https://entity.shop.example/api/"
    val catalogUrl = "https://catalog.shop.example/api/"

    /**
     * Only this call goes to the catalog host; the other two use the entity host.
     */
    fun getFeaturedProducts(token : String) : MutableLiveData<GetFeaturedProducts> {
        val liveData = MutableLiveData<GetFeaturedProducts>()
        // The token is passed through unchanged; prefixing or validating it is left to the API
        // interface.
        RetrofitClient(catalogUrl).getInstance().getFeaturedProducts(token).enqueue(GetFeaturedProductsCallback(liveData))
        return liveData
    }

    fun applyForCreatorsProfile(token: String, request: ApplyForCreatorRequest) : MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        RetrofitClient(entityUrl).getInstance().applyForCreatorsProfile(token, request).enqueue(ApplyForCreatorsProfileCallback(liveData))
        return liveData
    }

    fun checkInfluencerRequestStatus(token : String) : MutableLiveData<ApiHitResponse> {
        val liveData = MutableLiveData<ApiHitResponse>()
        RetrofitClient(entityUrl).getInstance().checkInfluencerRequestStatus(token).enqueue(CheckInfluencerRequestStatusCallback(liveData))
        return liveData
    }

}
