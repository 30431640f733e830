/*
 * Carries a hashtag search result: a success flag, a nullable error and a nullable list of
 * SearchPebbleResponse.Hashtag items.
 */
package com.drarorix.store.model.searchPebble

data class SearchHashtagResponse(
    val success: Boolean,
    val payload: List<SearchPebbleResponse.Hashtag>?,
    val error: String?
)
