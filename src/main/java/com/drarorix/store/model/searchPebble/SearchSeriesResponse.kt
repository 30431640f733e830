/*
 * Series-only search result reusing SeriesItem, with a nullable payload and error.
 */
package com.drarorix.store.model.searchPebble

data class SearchSeriesResponse(
    val success: Boolean,
    val payload : List<SearchPebbleResponse.SeriesItem>?,
    val error: String?
)
