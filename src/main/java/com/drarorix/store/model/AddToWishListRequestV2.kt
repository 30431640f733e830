/*
 * Nests a wishlisted catalog, whose source cannot be null, under a user id; only the nested types
 * implement Serializable.
 */
package com.drarorix.store.model

import java.io.Serializable

data class AddToWishListRequestV2(val user_id: String,
                                  val wishlisted_catalog: WishListCatalog) {
    data class WishListCatalog(
        val catalog_id: String, val source: Source
    ) : Serializable

    data class Source(val id: String, val type: String) : Serializable
}
