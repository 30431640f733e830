/*
 * Response whose nullable payload ties an influencer to its catalog IDs.
 */
package com.drarorix.store.model.creatorProfile

data class GetFeaturedProducts(val success:Boolean,val payload:Payload?) {
    data class Payload(val id:String, val influencer_id:String,val catalog_ids: List<String>,
        val updatedAt:String)
}
