/*
 * Sets an Activity's window so content draws under or beside the system bars, and reads bar
 * heights and insets so views can be moved clear of the status bar. Each setup method casts the
 * Context to Activity, so passing any other Context throws. setWindowFlag is the shared helper
 * that turns window flag bits on or off.
 */
package com.drarorix.store.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

object WindowUtil {

    @JvmStatic
    fun setupWindowsTransparent(context: Context) {
        val window: Window = (context as Activity).window
        // Clears translucent status first; then, on Lollipop and later, sets translucent status
        // and navigation together and makes the status bar colour transparent.
        setWindowFlag(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            false, window
        )

        // The assignment replaces every earlier system UI flag, including a light-status-bar flag
        // set by the other setups.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                true,
                window
            )
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    //for only status bar
    fun setupStatusTransparent(context: Context) {
        val window: Window = (context as Activity).window
        setWindowFlag(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            true, window
        )
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.navigationBarColor = Color.WHITE
    }

    /**
     * Reads the window attributes, changes them and writes them back, because new flags only take
     * effect once assigned. For example, flags 6 with bits 2 and on false gives 6 and not 2, which
     * is 4.
     */
    fun setWindowFlag(bits: Int, on: Boolean, window: Window) {
        val winParams = window.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams
    }

    @JvmStatic
    fun setupWindowsWhite(context: Context) {
        val window: Window = (context as Activity).window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.WHITE
        window.navigationBarColor =
            ContextCompat.getColor(context,
                android.R.color.white)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setupTopMargin(parentView: View?, view: View?) {
        if (parentView != null)
            // Runs on each inset dispatch. At that point view must be non-null and must have
            // MarginLayoutParams, or the !! or the cast throws. Consuming the insets keeps them
            // from reaching child views.
            ViewCompat.setOnApplyWindowInsetsListener(parentView) { _, insets ->
                val lp = view!!.layoutParams as MarginLayoutParams
                lp.setMargins(0, insets.systemWindowInsetTop, 0, 0)
                view.layoutParams = lp
                System.out.println("setted value margoin top")
                insets.consumeSystemWindowInsets()
            }
    }


    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // getIdentifier returns 0 when the platform has no such dimen, so the height falls back to
        // 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun getNavigationBarHeight(context: Context): Int {
        var result = 0
        val resourceId =
            context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Uses the resource height rather than live insets, and sets the left, right and bottom
     * margins to 0, replacing any earlier values.
     */
    fun setTopMargin(view: View, context: Context) {
        val s = getStatusBarHeight(context)
        val lp = view.layoutParams as MarginLayoutParams
        lp.setMargins(0, s, 0, 0)
        view.layoutParams = lp

    }
}
