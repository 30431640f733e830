/*
 * Holds shared string constants for media formats and a player user agent.
 */
package com.drarorix.store.util

object ExoPlayerConstants {
    const val FORMAT_MP3 = "mp3"
    const val FORMAT_MP4 = "mp4"
    const val FORMAT_M3U8 = "m3u8"
    const val USER_AGENT = "Navi-Android-Play"
}
