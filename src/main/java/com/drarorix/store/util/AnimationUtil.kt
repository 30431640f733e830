package com.drarorix.store.util

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.google.android.material.transition.platform.MaterialContainerTransform
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback

object AnimationUtil {

    private const val FADE_DURATION = 300L
    private const val STAGGER_DELAY = 30L

    /**
     * Shows the views and takes them to full alpha from wherever their alpha stands.
     */
    fun fadeInPebbleContent(vararg views: View) {
        for (view in views) {
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setStartDelay(0).setDuration(FADE_DURATION).start()
        }
    }

    @JvmName("fadeInPebbleContentArray")
    fun fadeInPebbleContent(views: Array<out View>) = fadeInPebbleContent(*views)

    /**
     * Takes the views to alpha 0; they keep their visibility and stay in the layout.
     */
    fun fadeOutPebbleContent(vararg views: View) {
        for (view in views) {
            view.animate().alpha(0f).setStartDelay(0).setDuration(FADE_DURATION).start()
        }
    }

    @JvmName("fadeOutPebbleContentArray")
    fun fadeOutPebbleContent(views: Array<out View>) = fadeOutPebbleContent(*views)

    /**
     * Like fadeInPebbleContent, each view starting 30 ms after the one before; the views, which
     * CreatorProfileFragment disables while they fade, are enabled again when the fade ends.
     */
    fun fadeInCreatorProfileCreateContent(views: Array<out View>) {
        views.forEachIndexed { i, view ->
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setStartDelay(i * STAGGER_DELAY).setDuration(FADE_DURATION).withEndAction { view.isEnabled = true }.start()
        }
    }

    fun fadeOutCreatorProfileCreateContent(views: Array<out View>) {
        views.forEachIndexed { i, view ->
            view.animate().alpha(0f).setStartDelay(i * STAGGER_DELAY).setDuration(FADE_DURATION).start()
        }
    }

    /**
     * The container transform for an activity opened with a shared element named transitionName;
     * call it before super.onCreate.
     */
    fun initEnterExitTransition(activity: Activity, window: Window, transitionName: String) {
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        activity.findViewById<View>(android.R.id.content).transitionName = transitionName
        activity.setEnterSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementEnterTransition = MaterialContainerTransform().apply {
            addTarget(android.R.id.content)
            duration = FADE_DURATION
        }
        window.sharedElementReturnTransition = MaterialContainerTransform().apply {
            addTarget(android.R.id.content)
            duration = FADE_DURATION
        }
    }

    /**
     * Animates the view's height or width in pixels from its current size to target.
     */
    fun expandHeight(view: View, duration: Int, target: Int) = animateSize(view, duration, target, true)

    fun collapseHeight(view: View, duration: Int, target: Int) = animateSize(view, duration, target, true)

    fun expandWidth(view: View, duration: Int, target: Int) = animateSize(view, duration, target, false)

    fun collapseWidth(view: View, duration: Int, target: Int) = animateSize(view, duration, target, false)

    /**
     * Grows the text view from width start to the width its text needs.
     */
    fun expandAnimation(start: Int, textView: TextView) {
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        setSize(textView, start, false)
        val animator = ValueAnimator.ofInt(start, textView.measuredWidth)
        animator.addUpdateListener { setSize(textView, it.animatedValue as Int, false) }
        animator.duration = FADE_DURATION
        animator.start()
    }

    private fun animateSize(view: View, duration: Int, target: Int, height: Boolean) {
        val from = if (height) view.height else view.width
        val animator = ValueAnimator.ofInt(from, target)
        animator.addUpdateListener { setSize(view, it.animatedValue as Int, height) }
        animator.duration = duration.toLong()
        animator.start()
    }

    private fun setSize(view: View, size: Int, height: Boolean) {
        val params: ViewGroup.LayoutParams = view.layoutParams ?: return
        if (height) params.height = size else params.width = size
        view.layoutParams = params
    }
}
