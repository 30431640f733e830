/*
 * Carries an influencer search result: a success flag, a nullable error and a nullable list of
 * GetSearchResultResponse.Influencer items.
 */
package com.drarorix.store.model.searchPebble

import com.drarorix.store.model.GetSearchResultResponse

data class SearchInfluencerResponse(
    val success: Boolean,
    val payload: List<GetSearchResultResponse.Influencer>?,
    val error: String?
)
