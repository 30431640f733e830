/*
 * Holds a brand list reply: a success flag and brands, each with an id, name and logo.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps payload through an explicit JSON key. The outer class is not Serializable, so only
 * Payload and Logo can be serialized.
 */
class GetBrandsResponse(
    @SerializedName("payload")
    val payload: List<Payload>,
    val success: Boolean
) {
    data class Payload(
        val id: String,
        val name: String,
        val logo: Logo
    ): Serializable

    data class Logo(
        val src: String,
        val height: Int,
        val width: Int
    ): Serializable
}
