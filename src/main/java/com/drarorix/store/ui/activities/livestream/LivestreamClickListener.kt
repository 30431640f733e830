package com.drarorix.store.ui.activities.livestream

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * The Ref boxes are shared, so values handleClick stores in them reach every holder of the same
 * refs.
 */
class LivestreamClickListener( private val intRef1 : Ref.IntRef, private val tv1 : TextView, private val tv2 : TextView,  private val activity : LivestreamActivity, private val doubleRef: Ref.DoubleRef) : View.OnClickListener {
    override fun onClick(v: View?) {
        LivestreamActivity.handleClick(intRef1, tv1, tv2,  activity, doubleRef, v)
    }
}
