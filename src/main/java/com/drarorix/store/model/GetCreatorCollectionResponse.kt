/*
 * Holds creator collections, each grouping catalog ids under an influencer id with an image, a
 * name and a status.
 */
package com.drarorix.store.model

import java.io.Serializable

data class GetCreatorCollectionResponse(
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

    /**
     * Must stay Serializable because Payload holds it, and Java serialization fails on a
     * non-serializable field.
     */
    data class Image(
        val src: String
    ):Serializable
}
