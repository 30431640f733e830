/*
 * Restarts the fragment's discovery sequence once the upload hint arrow's final move ends.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.animation.Animator

class PebbleUploadArrowEndListener(private val fragment : CreatorProfileFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // A zero delay still queues the runnable on the handler's looper rather than running it
        // inside this callback.
        fragment.discoveryHandler?.postDelayed(fragment.discoveryRunnable!!, 0)
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}
}
