/*
 * Reply to a comment post: a success flag and a boolean payload.
 */
package com.drarorix.store.model

class PostCommentResponse(
    val payload: Boolean,
    val success: Boolean
)
