/*
 * Exposes the six search requests to the UI by forwarding each one to a newly created
 * SearchRepository and returning its result as read-only LiveData. Nothing is cached in the
 * ViewModel, so every call sends a new request and yields a new LiveData. A caller that re-invokes
 * these methods after a configuration change, instead of keeping the returned object, repeats the
 * network request.
 */
package com.drarorix.store.ui.activities.home.fragment.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.searchPebble.SearchBrandResponse
import com.drarorix.store.model.searchPebble.SearchHashtagResponse
import com.drarorix.store.model.searchPebble.SearchInfluencerResponse
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.model.searchPebble.SearchSeriesResponse

class SearchViewModel : ViewModel() {

    /**
     * Returning MutableLiveData as LiveData keeps observers from writing values; only the
     * repository callback sets the result.
     */
    fun getSearchResultCatalog(query: String, page: Int): LiveData<GetSearchResultResponse> {
        return SearchRepository().getSearchResultCatalog(query, page)
    }

    /**
     * The pebble search takes no page argument, so paging is not available through this method.
     */
    fun getSearchResultPebble(query: String): LiveData<SearchPebbleResponse> {
        return SearchRepository().getSearchResultPebble(query)
    }

    fun getSearchResultSeries(query: String, page: Int): LiveData<SearchSeriesResponse> {
        return SearchRepository().getSearchResultSeries(query, page)
    }

    fun getSearchResultInfluencer(query: String, page: Int): LiveData<SearchInfluencerResponse> {
        return SearchRepository().getSearchResultInfluencer(query, page)
    }

    fun getSearchResultBrand(query: String, page: Int): LiveData<SearchBrandResponse> {
        return SearchRepository().getSearchResultBrand(query, page)
    }

    fun getSearchResultHashtag(query: String, page: Int): LiveData<SearchHashtagResponse> {
        return SearchRepository().getSearchResultHashtag(query, page)
    }

}
