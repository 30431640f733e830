package com.drarorix.store.model

/**
 * Reply to a follow request; payload is nullable, unlike the success flag.
 */
data class PostFollowResponse(
    val payload: Boolean?,
    val success: Boolean
)
