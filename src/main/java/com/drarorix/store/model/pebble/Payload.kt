/*
 * Holds one pebble record, listed by PebbleResponse and nested in PebbleSeriesResponse.Series.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

/**
 * Every property is nullable; only like_count and influencer_info are var, so they can be updated
 * after parsing.
 */
data class Payload(
    val brand_ids: List<String>?,
    val brand_info: List<BrandInfo>?,
    val caption: String?,
    val created_at: String?,
    val id: String?,
    val influencer_ids: List<String>?,
    var influencer_info: List<InfluencerInfo>?,
    val media_id: String?,
    val media_info: MediaInfo?,
    val media_type: String?,
    val type: String?,
    var like_count: Int?,
    val comment_count: Int?,
    val view_count: Int?,
    val catalog_info: List<CatalogInfo>?,
    val is_liked_by_user: Boolean?,
    val is_active: Boolean?,
    val category_path: List<String>?
) : Serializable
