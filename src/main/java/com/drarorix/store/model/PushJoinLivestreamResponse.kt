/*
 * Reply to a livestream join: a boolean payload and a success flag.
 */
package com.drarorix.store.model

data class PushJoinLivestreamResponse(
    val payload: Boolean,
    val success: Boolean
)
