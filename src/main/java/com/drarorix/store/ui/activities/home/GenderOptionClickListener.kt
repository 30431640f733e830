package com.drarorix.store.ui.activities.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

/**
 * genderSheet is a Kotlin Ref.ObjectRef box, so the handler reads whatever dialog it holds at
 * click time, even if it is reassigned after construction.
 */
class GenderOptionClickListener(
    val maleLayout: LinearLayout,
    val activity: HomeActivity,
    val femaleLayout: LinearLayout,
    val otherLayout: LinearLayout,
    val maleTv: TextView,
    val femaleTv: TextView,
    val otherTv: TextView,
    val maleIv: ImageView,
    val femaleIv: ImageView,
    val otherIv: ImageView,
    val submitBtn: Button,
    val genderSheet: Ref.ObjectRef<BottomSheetDialog>
) : View.OnClickListener {
    /**
     * Forwards all held views plus the clicked view to HomeActivity.selectGenderOption.
     */
    override fun onClick(view: View) {
        HomeActivity.selectGenderOption(
            maleLayout, activity, femaleLayout, otherLayout,
            maleTv, femaleTv, otherTv, maleIv,
            femaleIv, otherIv, submitBtn,
            genderSheet, view
        )
    }

}
