/*
 * Carries the edits for one pebble: its new caption, its linked influencer, brand, catalog and
 * category ids, and its active flag.
 */
package com.drarorix.store.model.editPebble

data class EditPebbleRequest(
    val id: String,
    val caption: String,
    val influencer_ids: List<String>,
    val brand_ids: List<String>?,
    val catalog_ids: List<String>?,
    val category_id: List<String>?,
    val is_active: Boolean
)
