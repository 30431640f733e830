package com.drarorix.store

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

/**
 * Slide-to-confirm button: the thumb is dragged from the left end to the right end, and a slide
 * that reaches the end completes it and calls the listener once. While locked, touches are
 * ignored and the thumb stays at the start.
 */
class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnSlideCompleteListener {
        fun onSlideComplete(view: SliderView)
    }

    /** Haptic bump on completion when above 0 (milliseconds in the callers' terms). */
    var bumpVibration: Long = 0
    private var locked = false
    private var completed = false
    private var rotateIcon = true
    private var listener: OnSlideCompleteListener? = null
    private var thumbX = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setLocked(locked: Boolean) {
        this.locked = locked
        if (locked && !completed) thumbX = 0f
        invalidate()
    }

    fun setCompleted(completed: Boolean, withAnimation: Boolean) {
        this.completed = completed
        thumbX = if (completed) (width - height).toFloat().coerceAtLeast(0f) else 0f
        invalidate()
    }

    fun setRotateIcon(rotateIcon: Boolean) {
        this.rotateIcon = rotateIcon
        invalidate()
    }

    fun setOnSlideCompleteListener(listener: OnSlideCompleteListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked || completed) return false
        val end = (width - height).toFloat().coerceAtLeast(0f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (event.x > thumbX + height) return false
                thumbX = (event.x - height / 2f).coerceIn(0f, end)
            }
            MotionEvent.ACTION_MOVE -> thumbX = (event.x - height / 2f).coerceIn(0f, end)
            MotionEvent.ACTION_UP -> if (event.x >= width - height / 2f) {
                thumbX = end
                completed = true
                if (bumpVibration > 0) performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                listener?.onSlideComplete(this)
            } else thumbX = 0f
            MotionEvent.ACTION_CANCEL -> thumbX = 0f
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = if (locked) Color.LTGRAY else Color.WHITE
        val thumbY = height / 2f
        canvas.drawCircle(thumbX + thumbY, thumbY, thumbY * 0.8f, paint)
    }
}
