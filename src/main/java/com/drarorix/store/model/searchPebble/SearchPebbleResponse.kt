/*
 * Models a search result as a success flag plus a nullable payload grouping matching brands,
 * influencers (typed by GetSearchResultResponse), series and hashtags, with nested classes for the
 * logo and thumbnail images.
 */
package com.drarorix.store.model.searchPebble

import com.drarorix.store.model.GetSearchResultResponse

data class SearchPebbleResponse(
    val payload: Payload?,
    val success: Boolean
){
    data class Payload(
        val brand: List<Brand>,
        val influencer: List<GetSearchResultResponse.Influencer>,
        val series: List<SeriesItem>,
        val hashtags: List<Hashtag>,
    )
    data class Brand(
        val id: String,
        val logo: Logo,
        val name: String
    )
    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )
    data class ProfileImage(
        val height: Int,
        val src: String,
        val width: Int
    )
    data class SeriesItem(
        val id: String,
        val name: String,
        val thumbnail: Thumbnail
    )

    data class Thumbnail(
        val src: String
    )
    data class Hashtag(
        val text: String
    )
}
