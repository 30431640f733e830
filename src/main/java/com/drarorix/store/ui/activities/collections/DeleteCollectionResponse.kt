/*
 * Reply to a delete call; payload is nullable because the repository builds
 * DeleteCollectionResponse(null, false) on HTTP errors and failures.
 */
package com.drarorix.store.ui.activities.collections

data class DeleteCollectionResponse(
    val payload: Payload?,
    val success:Boolean
){
    /**
     * Collection record returned with a successful delete.
     */
    data class Payload(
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
