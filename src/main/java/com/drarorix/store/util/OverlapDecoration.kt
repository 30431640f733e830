package com.drarorix.store.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shifts each of the first count items by offset (a negative offset makes them overlap the one
 * before), along the top when vertical, else along the left; with skipFirst the first item stays.
 */
class OverlapDecoration(
    private val offset: Int,
    private val count: Int,
    private val vertical: Boolean,
    private val skipFirst: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0 || position >= count || (skipFirst && position == 0)) return
        if (vertical) outRect.top = offset else outRect.left = offset
    }
}
