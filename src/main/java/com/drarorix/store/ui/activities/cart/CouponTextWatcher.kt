/*
 * Turns the cart's Apply text view on or off as the coupon field changes, switching its color
 * between orange and disabled orange; only onTextChanged acts, and the other two callbacks are
 * empty.
 */
package com.drarorix.store.ui.activities.cart

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drarorix.store.R

class CouponTextWatcher(private val applyTv: TextView, val activity: CartActivity):TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Apply is only enabled for coupon codes of 4 to 20 characters
        when(s?.length!!){
            in 4..20->{
                // For example, a 3-character code falls to the else branch and disables Apply,
                // while a 12-character code enables it.
                applyTv.setTextColor(ContextCompat.getColor(activity,
                    R.color.orange))
                applyTv.isEnabled=true
            }
            else ->{
                applyTv.setTextColor(ContextCompat.getColor(activity,
                    R.color.disable_orange))
                applyTv.isEnabled=false
            }

        }

    }
}
