/*
 * Feeds a ViewPager2 inside a fragment from a fixed fragment list: one page per element, returning
 * the stored instance at each position.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class CreatorProfilePagerAdapter (
    fragmentActivity : Fragment,
    val list : List<Fragment>) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = list.size
    override fun createFragment(position: Int): Fragment = list[position]
}
