/*
 * Feeds a ViewPager2 one page per entry of a caller-supplied fragment list, returning the stored
 * fragment instance for each position.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class InfluencerBrandViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    val list: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): Fragment {
        return list[position]
    }
}
