/*
 * Maps the featured-products call onto its LiveData. An HTTP error and a network failure both
 * become GetFeaturedProducts(false, null), with nothing logged.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.model.creatorProfile.GetFeaturedProducts

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetFeaturedProductsCallback(private val liveData: MutableLiveData<GetFeaturedProducts>) :
    Callback<GetFeaturedProducts> {
    override fun onResponse(
        call: Call<GetFeaturedProducts>,
        response: Response<GetFeaturedProducts>
    ) {
        if (response.isSuccessful)
            // A success with an empty body sets null rather than the false/null fallback.
            liveData.value = response.body()
        else liveData.value = GetFeaturedProducts(false, null)
    }

    override fun onFailure(call: Call<GetFeaturedProducts>, t: Throwable) {
        liveData.value = GetFeaturedProducts(false, null)
    }
}
