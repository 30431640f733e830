/*
 * Builds and shows the size-guide bottom sheet: one SizeChartFragment per unit in a ViewPager2
 * inside a BottomSheetDialog, with a TabLayout whose tab titles are read from the same units list
 * by position.
 */
package com.drarorix.store.util

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.drarorix.store.R
import com.drarorix.store.model.sizeProfile.SizeProfileResponse
import com.drarorix.store.ui.fragment.sizeChart.SizeChartFragment
import com.drarorix.store.ui.fragment.sizeChart.adapters.SizeChartFragmentAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

object SizeChartUtil {

    /**
     * Opens the size guide as a sheet with one page per unit, "cm" first.
     */
    fun initSizeGuideBottomSheet(activity: AppCompatActivity, payload: SizeProfileResponse.Payload) {
        val units = arrayListOf("cm", "inch")
        // The fragment list keeps the order of units, so page i and tab i both stand for units[i]:
        // page 0 is "cm" and page 1 is "inch".
        val fragments = ArrayList(units.map { SizeChartFragment.newInstance(payload, it) })
        val view = LayoutInflater.from(activity).inflate(R.layout.bottomsheet_size_guide, null)
        val dlg = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
        dlg.setContentView(view)
        val pager = view.findViewById<ViewPager2>(R.id.size_chart_pager)
        pager.adapter = SizeChartFragmentAdapter(activity, fragments)
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.size_unit_tabs), pager) { tab, position ->
            tab.text = units[position]
        }.attach()
        // The pages live in the activity's fragment manager, so they leave with the sheet.
        dlg.setOnDismissListener {
            val transaction = activity.supportFragmentManager.beginTransaction()
            // Only fragments that are still added are removed, and the commit allows state loss,
            // so it does not throw when the sheet closes after the activity has saved its state.
            fragments.forEach { if (it.isAdded) transaction.remove(it) }
            transaction.commitAllowingStateLoss()
        }
        dlg.show()
    }
}
