/*
 * Response carrying a success flag and a nullable list of catalog ID strings.
 */
package com.drarorix.store.model.creatorProfile

data class GetCatalogByInfluencerIdResponse(val payload:List<String>?,
val success:Boolean)
