package com.drarorix.store.ui.activities.home.fragment.pebble

import android.view.GestureDetector
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.drarorix.store.model.pebble.Payload

/**
 * Touches on a pebble's player: a tap pauses or resumes the video, a double tap likes the pebble
 * through the heart's own click when it is not liked yet.
 */
class PebbleGestureListener(
    private val playerView: StyledPlayerView,
    private val fragment: PebbleItemFragment,
    private val pebble: Payload?
) : GestureDetector.SimpleOnGestureListener() {

    // The detector only reports taps when the down event is taken.
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val player = playerView.player ?: return false
        player.playWhenReady = !player.playWhenReady
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (pebble != null && fragment.liked != true) {
            fragment.textViewLike?.performClick()
        }
        return true
    }
}
