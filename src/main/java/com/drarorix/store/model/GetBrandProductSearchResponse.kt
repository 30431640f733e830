/*
 * Holds a brand search reply: a success flag and a list of brands, each with an id, name and logo
 * image.
 */
package com.drarorix.store.model

import java.io.Serializable

class GetBrandProductSearchResponse(
    val payload: List<Payload>,
    val success: Boolean
) : Serializable {
    data class Payload(
        val id: String,
        val name: String,
        val logo: Logo
    ): Serializable

    data class Logo(
        val height: Int,
        val src: String,
        val width: Int
    ): Serializable
}
