/*
 * Livestream lookup result: success flag, nullable error, and a nullable payload holding completed
 * and upcoming stream lists.
 */
package com.drarorix.store.model.live

data class GetLivestreamByInfluencer(
    val success: Boolean,
    val payload: Payload?,
    val error: String?
) {
    data class Payload(
        val completed: List<GetLiveStreamResponse.Payload>,
        val upcoming: List<GetLiveStreamResponse.Payload>
    )
}
