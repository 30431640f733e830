/*
 * Models a reply whose optional payload holds a title and sub-collections, each carrying plain and
 * featured catalog id lists.
 */
package com.drarorix.store.model.collection

data class SubCollectionByIdResponse(
    val payload: Payload?,
    val success: Boolean
) {
    data class Payload(
        val sub_collections:List<SubCollection>,
        val title:String,
    )

    data class SubCollection(
        val catalog_ids:List<String>,
        val featured_catalog_ids:List<String>,
    )
}
