/*
 * Fetches level-2 categories for a parent id through an asynchronous Retrofit call and returns a
 * LiveData immediately, which stays empty until the callback fills it. Both a non-successful HTTP
 * response and a network failure produce a response with an empty list and success set to false.
 * As a result, observers only need to check the success flag. Every call builds a new client and a
 * new LiveData.
 */
package com.drarorix.store.ui.activities.categoryLevel2

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.GetCategoryLvl2Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryLevel2Repository {
    private  val catalogUrl = "https://catalog2.shop.example/api/"

    fun getCategoryLevel2(id: String): MutableLiveData<GetCategoryLvl2Response> {
        val data : MutableLiveData<GetCategoryLvl2Response> = MutableLiveData()

        RetrofitClient(catalogUrl)
            .getInstance()
            .getCategoryLevel2(id)
            .enqueue(object : Callback<GetCategoryLvl2Response> {
                // On Android, Retrofit delivers this callback on the main thread, so setting value
                // directly is allowed.
                override fun onResponse(call: Call<GetCategoryLvl2Response>, response: Response<GetCategoryLvl2Response>) {
                    if(response.isSuccessful)
                        data.value = response.body()
                    else
                        data.value = GetCategoryLvl2Response(ArrayList(),false)

                    Log.d("Category2Repo", "Get Category Level 2 : ${response.code()} ${response.message()}")
                }

                override fun onFailure(call: Call<GetCategoryLvl2Response>, t: Throwable) {
                    data.value = GetCategoryLvl2Response(ArrayList(),false)
                    Log.d("Category2Repo", "Get Category Level 2 failed : ${t.message}")
                }

            })

        return data
    }
}
