package com.drarorix.store.ui.activities.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

/**
 * ref is a Kotlin Ref.ObjectRef box, so the handler reads whatever dialog it holds at click time,
 * even if it is reassigned after construction.
 */
class HomeActivityOnClickListener(
    val layout: LinearLayout,
    val activity: HomeActivity,
    val layoutOne: LinearLayout,
    val layoutTwo: LinearLayout,
    val labelOne: TextView,
    val labelTwo: TextView,
    val labelThree: TextView,
    val iconOne: ImageView,
    val iconTwo: ImageView,
    val iconThree: ImageView,
    val button: Button,
    val ref: Ref.ObjectRef<BottomSheetDialog>
) : View.OnClickListener {
    /**
     * Forwards all held views plus the clicked view to HomeActivity.manageShareOptions.
     */
    override fun onClick(view: View) {
        HomeActivity.manageShareOptions(
            layout, activity, layoutOne, layoutTwo,
            labelOne, labelTwo, labelThree, iconOne,
            iconTwo, iconThree, button,
            ref, view
        )
    }

}
