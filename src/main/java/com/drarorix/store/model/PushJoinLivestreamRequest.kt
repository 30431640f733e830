package com.drarorix.store.model

/**
 * Request to join a livestream, carrying arn, name and id strings.
 */
data class PushJoinLivestreamRequest(
    val arn: String,
    val name: String,
    val id: String
)
