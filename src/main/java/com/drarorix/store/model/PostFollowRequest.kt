/*
 * Follow request that pairs a customer_id with the id being followed.
 */
package com.drarorix.store.model

data class PostFollowRequest(
    val customer_id: String,
    val id: String
)
