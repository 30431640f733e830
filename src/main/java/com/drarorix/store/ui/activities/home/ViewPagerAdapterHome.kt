/*
 * Pages a ViewPager through a list of fragments in the order they were added. Because of
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
 */
package com.drarorix.store.ui.activities.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.ArrayList

class ViewPagerAdapterHome(supportFragmentManager: FragmentManager) :
    FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val pages = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        // The pager asks only for positions below getCount, and any other index throws
        // IndexOutOfBoundsException.
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    /**
     * FollowingActivity adds both pages before assigning the adapter, so the first count the pager
     * reads is already 2.
     */
    fun addFragment(fragment: Fragment) {
        pages.add(fragment)
    }
}
