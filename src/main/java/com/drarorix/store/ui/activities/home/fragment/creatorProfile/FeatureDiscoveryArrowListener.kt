package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.animation.Animator

class FeatureDiscoveryArrowListener(private val fragment : CreatorProfileFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    /**
     * When the first arrow move ends, slides createHintArrowIv to a 50px X offset over 500 ms, then
     * chains FeatureDiscoveryArrowEndListener.
     */
    override fun onAnimationEnd(animation: Animator) {
        fragment.createHintArrowIv?.animate()?.setDuration(500)
            ?.translationX(50f)?.setListener(FeatureDiscoveryArrowEndListener(fragment))
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}
}
