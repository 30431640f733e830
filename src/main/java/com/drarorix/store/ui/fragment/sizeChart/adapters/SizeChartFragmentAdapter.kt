/*
 * Feeds a ViewPager2 with prebuilt SizeChartFragment instances, one page per list entry, returning
 * the stored instance for each position.
 */
package com.drarorix.store.ui.fragment.sizeChart.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarorix.store.ui.fragment.sizeChart.SizeChartFragment

class SizeChartFragmentAdapter(val fragment: FragmentActivity,
                               val dataSet: ArrayList<SizeChartFragment>) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun createFragment(position: Int): Fragment {
        return dataSet[position]
    }
}
