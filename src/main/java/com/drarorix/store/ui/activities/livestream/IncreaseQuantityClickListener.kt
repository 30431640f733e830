/*
 * Passes each click, along with the quantity and unit-cost boxes and their two text views, to
 * LivestreamActivity.handleClick.
 */
package com.drarorix.store.ui.activities.livestream

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * The Ref boxes are shared by reference, so handleClick sees the values held at click time, and
 * every holder of a box sees any change made to it.
 */
class IncreaseQuantityClickListener( private val quantity : Ref.IntRef, private val quantityTv : TextView, private val productCostTv : TextView,  private val activity : LivestreamActivity, private val unitCost: Ref.DoubleRef) : View.OnClickListener {
    override fun onClick(v: View?) {
        LivestreamActivity.handleClick(quantity, quantityTv, productCostTv,  activity, unitCost, v)
    }
}
