/*
 * Field-for-field duplicate of GetCreatorCollectionResponse, but its nested types are distinct
 * classes, so values of the two don't interchange without mapping.
 */
package com.drarorix.store.model

import java.io.Serializable

data class GetCreatorCollectionResponseOnProfile(
    val success: Boolean,
    val payload: List<Payload>
) {
    data class Payload(
        val id: String,
        val influencer_id: String,
        val catalog_ids: List<String>,
        val image: Image,
        val name: String,
        val status: String
    ):Serializable

    data class Image(
        val src: String
    ):Serializable
}
