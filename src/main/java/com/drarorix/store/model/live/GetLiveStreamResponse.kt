/*
 * Models a list of live streams with a success flag. Each Payload nests image, status and optional
 * IVS channel, ingestion and playback details, and every nested type is Serializable so that a
 * Payload can be written with Java serialization.
 */
package com.drarorix.store.model.live

import java.io.Serializable

/**
 * payload is nullable, so callers must treat a missing list separately from an empty one.
 */
data class GetLiveStreamResponse(val payload: List<Payload>?, val success: Boolean) {
    data class Payload(
        val catalog_ids: List<String>,
        val created_at: String,
        val featured_image: FeaturedImage,
        val id: String,
        val influencer_ids: List<String>,
        val name: String,
        val scheduled_at: String,
        val slug: String,
        val status: Status,
        val stream_end_image: StreamEndImage,
        val ivs: IVS?,
        val influencer_name: String?
    ) : Serializable

    data class FeaturedImage(val height: Int, val src: String, val width: Int): Serializable

    data class Status(val created_at: String, val name: String): Serializable

    data class StreamEndImage(val height: Int, val src: String, val width: Int): Serializable

    /**
     * On Payload only ivs and influencer_name may be null, so a stream without IVS has no playback
     * URL.
     */
    data class IVS(val channel: Channel, val ingestion: Ingestion, val playback: Playback): Serializable

    data class Channel(val arn: String, val latency_mode: String, val name: String, val type: String): Serializable
    data class Ingestion(val server_url: String, val stream_key: String): Serializable
    data class Playback(val playback_url: String): Serializable
}
