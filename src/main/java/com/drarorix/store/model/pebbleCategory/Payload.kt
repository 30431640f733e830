/*
 * Serializable category entry; its thumbnail type, nested in PebbleLvl1CategoryResponse, must stay
 * Serializable for the entry to serialize.
 */
package com.drarorix.store.model.pebbleCategory

import java.io.Serializable

data class Payload(
    val id: String,
    val name: String,
    val thumbnail: PebbleLvl1CategoryResponse.Thumbnail
): Serializable
