/*
 * Holds the parsed reply to a collection edit: a success flag, an error string and a nullable
 * payload with the edited collection's catalog ids, image, order and timestamps.
 */
package com.drarorix.store.model

data class EditCollectionResponse (
        val payload: PayloadX?,
        val success: Boolean,
        val error: String
)
{
    data class PayloadX(
            val catalog_ids: List<String>,
            val created_at: String,
            val id: String,
            val image: Image,
            val influencer_id: String,
            val name: String,
            val order: Int,
            val slug: String,
            val status: String,
            val updated_at: String
    )

    data class Image(
            val height: Int,
            val src: String,
            val width: Int
    )
}
