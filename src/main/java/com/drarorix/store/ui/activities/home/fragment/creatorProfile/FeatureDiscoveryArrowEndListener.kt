/*
 * Hands control back to the fragment's discovery sequence once the hint arrow's final move ends.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.animation.Animator

class FeatureDiscoveryArrowEndListener(private val fragment : CreatorProfileFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // With a null handler the safe call skips the whole call, including the !! check.
        fragment.discoveryHandler?.postDelayed(fragment.discoveryRunnable!!, 0)
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}
}
