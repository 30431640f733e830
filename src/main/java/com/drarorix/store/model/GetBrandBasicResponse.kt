/*
 * Models a brand list reply: a success flag and a nullable list of brands, each with id, name,
 * logo and a followed-by-user flag.
 */
package com.drarorix.store.model

data class GetBrandBasicResponse(
    val payload: List<Payload>?,
    val success: Boolean
) {
    data class Payload(
        val id: String,
        val is_followed_by_user: Boolean,
        val logo: Logo,
        val name: String
    )

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    )
}
