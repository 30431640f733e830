/*
 * Groups search results by kind: catalog reuses AddPayload, while brand, content and influencer
 * lists hold nested GetSearchResultResponse types.
 */
package com.drarorix.store.model.brandwisesearchmodels

import com.drarorix.store.model.GetSearchResultResponse
import java.io.Serializable

data class SearchProductPayload(
    val brand: List<GetSearchResultResponse.Brand>,
    val catalog: List<AddPayload>,
    val content: List<GetSearchResultResponse.Content>,
    val influencer: List<GetSearchResultResponse.Influencer>
):Serializable
