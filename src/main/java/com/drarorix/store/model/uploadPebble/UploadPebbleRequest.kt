/*
 * Upload request where influencer ids are required but brand, catalog and category id lists may be
 * null.
 */
package com.drarorix.store.model.uploadPebble

data class UploadPebbleRequest(
    val file_name: String,
    val caption: String,
    val influencer_ids: List<String>,
    val brand_ids: List<String>?,
    val catalog_ids: List<String>?,
    val category_id: List<String>?
)
