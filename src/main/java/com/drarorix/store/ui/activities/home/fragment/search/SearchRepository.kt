/*
 * Runs the search screen's network lookups. Each public method starts one asynchronous Retrofit
 * call against the catalog base address and returns a LiveData that stays empty until that call
 * ends. The callback then writes exactly one value: the parsed body on an HTTP success, or an
 * object built locally on a transport failure or an error status. An observer therefore receives a
 * result object rather than an exception. Catalog and pebble searches build that fallback from
 * false and null only, while the series, influencer, brand and hashtag searches also carry a
 * message string.
 */
package com.drarorix.store.ui.activities.home.fragment.search

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.searchPebble.SearchBrandResponse
import com.drarorix.store.model.searchPebble.SearchHashtagResponse
import com.drarorix.store.model.searchPebble.SearchInfluencerResponse
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.model.searchPebble.SearchSeriesResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchRepository {

    /**
     * Base address shared by every request; each method passes it to a new RetrofitClient instead
     * of keeping one client around.
     */
    private val catalogUrl = "https://catalog.shop.example/api/"

    /**
     * Requests one page of catalog results for the query. The returned LiveData has no value until
     * the callback fires, so callers must observe it instead of reading value right away.
     */
    fun getSearchResultCatalog(query: String, page: Int): MutableLiveData<GetSearchResultResponse> {

        val data: MutableLiveData<GetSearchResultResponse> = MutableLiveData()

        // The call is enqueued, not executed, so this method returns before the network answers.
        // Retrofit on Android runs both callbacks on the main thread, which is why data.value can
        // be assigned directly instead of using postValue.
        RetrofitClient(catalogUrl)
            .getInstance()
            .getSearchResultCatalog(query, page)
            .enqueue(object : Callback<GetSearchResultResponse> {
                // Reached when no usable HTTP response exists, such as no connection, a timeout or
                // a body the converter could not parse; observers get a fallback built from false
                // and null.
                override fun onFailure(call: Call<GetSearchResultResponse>, t: Throwable) {
                    data.value = (GetSearchResultResponse(false, null))
                    Log.d("SearchRepo", "Get Search failed : ${t.message}")
                }

                override fun onResponse(call: Call<GetSearchResultResponse>, response: Response<GetSearchResultResponse>) {
                    // isSuccessful means a 2xx status, yet the body can still be null, for example
                    // on an empty 204 reply, and that null is what observers then receive.
                    if (response.isSuccessful) {
                        data.value = (response.body())
                    } else {
                        // Any non-2xx status becomes the same fallback as a transport failure, so
                        // an observer cannot tell the two cases apart.
                        data.value = (GetSearchResultResponse(false, null))
                    }

                    // Logged after the value is set, with the status code and the full request URL
                    // including its query parameters.
                    Log.d("SearchRepo", "Get Search : ${response.code()} ${call.request().url}")
                }

            })

        // Returned at once as an empty holder; the single value arrives later from one of the two
        // callbacks above.
        return data
    }

    /**
     * Same flow as the catalog search, but without a page, so one request per query; note the
     * fallback here passes null before false, the reverse order of the catalog type.
     */
    fun getSearchResultPebble(query: String): MutableLiveData<SearchPebbleResponse> {

        val data: MutableLiveData<SearchPebbleResponse> = MutableLiveData()

        RetrofitClient(catalogUrl)
            .getInstance()
            .getSearchResultPebble(query)
            .enqueue(object : Callback<SearchPebbleResponse> {
                override fun onFailure(call: Call<SearchPebbleResponse>, t: Throwable) {
                    data.value = (SearchPebbleResponse(null, false))
                    Log.d("SearchRepo", "Get Search failed : ${t.message}")
                }

                override fun onResponse(call: Call<SearchPebbleResponse>, response: Response<SearchPebbleResponse>) {
                    if (response.isSuccessful) {
                        data.value = (response.body())
                    } else {
                        data.value = (SearchPebbleResponse(null, false))
                    }

                    Log.d("SearchRepo", "Get Search : ${response.code()} ${call.request().url}")
                }

            })

        return data
    }

    /**
     * Paged series search through getSearchResultPebbleSeries; unlike the two methods above, its
     * fallbacks carry a message string alongside false and null.
     */
    fun getSearchResultSeries(query: String, page: Int): MutableLiveData<SearchSeriesResponse> {

        val data: MutableLiveData<SearchSeriesResponse> = MutableLiveData()

        RetrofitClient(catalogUrl)
            .getInstance()
            .getSearchResultPebbleSeries(query, page)
            .enqueue(object : Callback<SearchSeriesResponse> {
                override fun onFailure(call: Call<SearchSeriesResponse>, t: Throwable) {
                    // A fixed message is used on transport failure because there is no server
                    // response to read an error from.
                    data.value = (SearchSeriesResponse(false, null, "Something went wrong. Please try again"))
                    Log.d("SearchRepo", "Get Search result series failed : ${t.message}")
                }

                override fun onResponse(call: Call<SearchSeriesResponse>, response: Response<SearchSeriesResponse>) {
                    if (response.isSuccessful) {
                        data.value = (response.body())
                    } else {
                        // On an error status the message is produced by ErrorUtils.parseError from
                        // the error response, so server-side error text can reach the observer.
                        data.value = SearchSeriesResponse(false, null, ErrorUtils.parseError(response))
                    }

                    Log.d("SearchRepo", "Get Search result series : ${response.code()} ${call.request().url}")
                }

            })

        return data
    }

    /**
     * Influencer search; identical to the series search except for the endpoint, response type and
     * log text.
     */
    fun getSearchResultInfluencer(query: String, page: Int): MutableLiveData<SearchInfluencerResponse> {

        val data: MutableLiveData<SearchInfluencerResponse> = MutableLiveData()

        RetrofitClient(catalogUrl)
            .getInstance()
            .getSearchResultPebbleInfluencer(query, page)
            .enqueue(object : Callback<SearchInfluencerResponse> {
                override fun onFailure(call: Call<SearchInfluencerResponse>, t: Throwable) {
                    data.value = (SearchInfluencerResponse(false, null, "Something went wrong. Please try again"))
                    Log.d("SearchRepo", "Get Search result influencer failed : ${t.message}")
                }

                override fun onResponse(call: Call<SearchInfluencerResponse>, response: Response<SearchInfluencerResponse>) {
                    if (response.isSuccessful) {
                        data.value = (response.body())
                    } else {
                        data.value = SearchInfluencerResponse(false, null, ErrorUtils.parseError(response))
                    }

                    Log.d("SearchRepo", "Get Search result influencer : ${response.code()} ${call.request().url}")
                }

            })

        return data
    }

    /**
     * Brand search; same success, error-status and failure handling as the series and influencer
     * searches.
     */
    fun getSearchResultBrand(query: String, page: Int): MutableLiveData<SearchBrandResponse> {

        val data: MutableLiveData<SearchBrandResponse> = MutableLiveData()

        RetrofitClient(catalogUrl)
            .getInstance()
            .getSearchResultPebbleBrand(query, page)
            .enqueue(object : Callback<SearchBrandResponse> {
                override fun onFailure(call: Call<SearchBrandResponse>, t: Throwable) {
                    data.value = (SearchBrandResponse(false, null, "Something went wrong. Please try again"))
                    Log.d("SearchRepo", "Get Search result brand failed : ${t.message}")
                }

                override fun onResponse(call: Call<SearchBrandResponse>, response: Response<SearchBrandResponse>) {
                    if (response.isSuccessful) {
                        data.value = (response.body())
                    } else {
                        data.value = SearchBrandResponse(false, null, ErrorUtils.parseError(response))
                    }

                    Log.d("SearchRepo", "Get Search result brand: ${response.code()} ${call.request().url}")
                }

            })

        return data
    }

    /**
     * Hashtag search; follows the same pattern, so a change to error handling here usually needs
     * repeating in the three methods above.
     */
    fun getSearchResultHashtag(query: String, page: Int): MutableLiveData<SearchHashtagResponse> {

        val data: MutableLiveData<SearchHashtagResponse> = MutableLiveData()

        RetrofitClient(catalogUrl)
            .getInstance()
            .getSearchResultPebbleHashtag(query, page)
            .enqueue(object : Callback<SearchHashtagResponse> {
                override fun onFailure(call: Call<SearchHashtagResponse>, t: Throwable) {
                    data.value = (SearchHashtagResponse(false, null, "Something went wrong. Please try again"))
                    Log.d("SearchRepo", "Get Search result hashtag failed : ${t.message}")
                }

                override fun onResponse(call: Call<SearchHashtagResponse>, response: Response<SearchHashtagResponse>) {
                    if (response.isSuccessful) {
                        data.value = (response.body())
                    } else {
                        data.value = SearchHashtagResponse(false, null, ErrorUtils.parseError(response))
                    }

                    Log.d("SearchRepo", "Get Search result hashtag: ${response.code()} ${call.request().url}")
                }

            })

        return data
    }

}
