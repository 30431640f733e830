/*
 * Holds a live stream join response carrying a non-null arn and playback URL.
 */
package com.drarorix.store.model

data class JoinLiveStreamResponse(
    val payload: Payload,
    val success: Boolean
){
    data class Payload(
        val arn: String,
        val playbackURL: String
    )
}
