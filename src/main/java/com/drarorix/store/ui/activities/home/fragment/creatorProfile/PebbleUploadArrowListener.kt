package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.animation.Animator

class PebbleUploadArrowListener(private val fragment : CreatorProfileFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    /**
     * Second leg for uploadHintArrowIv: moves it to a 30px X offset over 500 ms, then
     * PebbleUploadArrowEndListener queues the next step.
     */
    override fun onAnimationEnd(animation: Animator) {
        fragment.uploadHintArrowIv?.animate()?.setDuration(500)
            ?.translationX(30f)?.setListener(PebbleUploadArrowEndListener(fragment))
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}
}
