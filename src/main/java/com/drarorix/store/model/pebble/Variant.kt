/*
 * Serializable variant record whose text fields may all be null, while is_deleted is always
 * required.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class Variant(
    val attribute: String?,
    val id: String?,
    val inventory_id: String?,
    val is_deleted: Boolean,
    val sku: String?
): Serializable
