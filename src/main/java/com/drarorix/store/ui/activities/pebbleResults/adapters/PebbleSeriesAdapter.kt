/*
 * Feeds a ViewPager2 with one PebbleSeriesFragment per entry in list, handing newInstance the
 * series, its index and the shared header. The two secondary constructors only choose which
 * FragmentManager and Lifecycle host the pages.
 */
package com.drarorix.store.ui.activities.pebbleResults.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.ui.activities.home.fragment.pebbleSeries.PebbleSeriesFragment
import com.drarorix.store.util.Header

class PebbleSeriesAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    val list: ArrayList<PebbleSeriesResponse.Series>,
    val header: Header?
) : FragmentStateAdapter(fm, lifecycle) {
    constructor(fragment: FragmentActivity, list: ArrayList<PebbleSeriesResponse.Series>, header: Header?) :
        this(fragment.supportFragmentManager, fragment.lifecycle, list, header)

    // The home tab's feed (PebbleFragment) keeps its pages in its own child fragment manager.
    constructor(fragment: Fragment, list: ArrayList<PebbleSeriesResponse.Series>, header: Header?) :
        this(fragment.childFragmentManager, fragment.lifecycle, list, header)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): Fragment {
        val pebbleObject = list[position]
        return PebbleSeriesFragment.newInstance(pebbleObject,position,header)
    }

    /**
     * Ids equal the index, so a page is identified by its slot in the list rather than by the
     * series shown in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Giving each position its own view type stops RecyclerView from reusing one page's container
     * at another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
