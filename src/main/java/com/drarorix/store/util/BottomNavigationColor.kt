/*
 * Restyles a bottom navigation bar for light or dark themes. Light mode pairs a white background
 * with the dark tint selector, and dark mode pairs a black background with the light selector.
 * Dark mode also changes the activity window's navigation bar colour and system UI flags. A null
 * view is skipped through the safe calls, but the window change still runs.
 */
package com.drarorix.store.util

import android.app.Activity
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drarorix.store.R

object BottomNavigationColor {

    fun setLightMode(
        bottomNavigationView : BottomNavigationView?,
        requireActivity: FragmentActivity
        ){
        bottomNavigationView?.setBackgroundColor(Color.parseColor("#FFFFFF")) //change bottom background color to white
        // Icons and labels share one selector, so selected and unselected items tint alike.
        bottomNavigationView?.itemIconTintList = ContextCompat.getColorStateList(requireActivity, R.color.bottom_nav_tint_selector_dark)
        bottomNavigationView?.itemTextColor = ContextCompat.getColorStateList(requireActivity, R.color.bottom_nav_tint_selector_dark)
    }

    fun setDarkMode(
        context: FragmentActivity,
        bottomNavigationView: BottomNavigationView?
    ) {
        (context as Activity).window.apply {
            navigationBarColor = Color.BLACK
            decorView.systemUiVisibility = 8
        }

        bottomNavigationView?.setBackgroundColor(Color.parseColor("#000000")) //change bottom background color to black
        bottomNavigationView?.itemIconTintList = ContextCompat.getColorStateList(context, R.color.bottom_nav_tint_selector_light)
        bottomNavigationView?.itemTextColor = ContextCompat.getColorStateList(context, R.color.bottom_nav_tint_selector_light)
}
}
