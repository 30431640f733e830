/*
 * Uses a non-null Double duration and an ArrayList of thumbnail URLs, which Java serialization can
 * write.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class MediaInfo(val dimensions: Dimensions?, val duration: Double, val hls_playback_url: String?, val id: String?, val thumbnail_url: ArrayList<String>?): Serializable
