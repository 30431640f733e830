/*
 * Carries a brand search result: a success flag, a nullable error and a nullable list of
 * SearchPebbleResponse.Brand items.
 */
package com.drarorix.store.model.searchPebble

data class SearchBrandResponse (
    val success: Boolean,
    val payload: List<SearchPebbleResponse.Brand>?,
    val error: String?
)
