/*
 * Immutable data classes modelling a collection result: an envelope with a success flag, optional
 * error text and optional payload entries, each nesting brand, influencer and subcollection
 * records down to image size records.
 */
package com.drarorix.store.model.pebbleCollection

/**
 * payload and error are both nullable, so callers must handle either being absent whatever success
 * says; nothing here ties the three fields together.
 */
data class PebbleCollectionResponse(
    val payload: List<Payload>?,
    val success: Boolean,
    val error: String?,
) {
    data class Payload(
        val brand_ids: List<String>,
        val brand_info: List<BrandInfo>,
        val created_at: String,
        val genders: List<String>,
        val hashtags: List<String>,
        val id: String,
        val influencer_ids: List<String>,
        val influencer_info: List<InfluencerInfo>,
        val name: String,
        val series_subcollection: List<SeriesSubcollection>,
        val status: String,
        val type: String,
        val updated_at: String,
    )

    data class BrandInfo(
        val id: String,
        val logo: Logo,
        val name: String
    )

    data class InfluencerInfo(
        val id: String,
        val name: String,
        val profile_image: ProfileImage,
    )

    /**
     * Only this record names its identifier _id rather than id, and series_ids holds its
     * references as plain strings.
     */
    data class SeriesSubcollection(
        val _id: String,
        val series_ids: List<String>,
        val thumbnail: Thumbnail,
    )

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int,
    )

    data class ProfileImage(
        val height: Int,
        val src: String,
        val width: Int,
    )

    data class Thumbnail(
        val height: Int,
        val src: String,
        val width: Int,
    )
}
