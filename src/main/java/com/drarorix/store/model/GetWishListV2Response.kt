/*
 * Holds a wishlist response whose nullable payload maps string keys to entries with a catalog id
 * and an optional source; every class is Serializable.
 */
package com.drarorix.store.model

import java.io.Serializable
import java.util.HashMap

data class GetWishListV2Response(
    val success: Boolean,
    val payload: HashMap<String, Payload>?
) : Serializable {
    data class Payload(
        val catalog_id: String,
        val source: Source?
    ) : Serializable

    data class Source(
        val id: String,
        val type: String,
        val username: String
    ) : Serializable
}
