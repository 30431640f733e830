/*
 * Feeds a ViewPager2 with one PebbleItemFragment per Payload in the list, handing every page the
 * same listener, header and creator-profile flag. The two secondary constructors choose who owns
 * the pages. The activity form uses its support fragment manager and passes no header. The
 * fragment form uses its child fragment manager and passes no creator-profile flag.
 */
package com.drarorix.store.ui.activities.viewPebble

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleItemFragment
import com.drarorix.store.util.Header

class PebbleAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    val list: ArrayList<Payload>,
    val listener: PebbleItemFragment.PebbleListener?,
    val openedInCreatorProfile: Boolean?,
    val header: Header?
) : FragmentStateAdapter(fm, lifecycle) {
    constructor(fragment: FragmentActivity, list: ArrayList<Payload>, listener: PebbleItemFragment.PebbleListener?, openedInCreatorProfile: Boolean?) :
        this(fragment.supportFragmentManager, fragment.lifecycle, list, listener, openedInCreatorProfile, null)

    // A series page of the home feed keeps its pebbles in its child fragment manager and hands
    // them the feed's header.
    constructor(fragment: Fragment, list: ArrayList<Payload>, header: Header?, listener: PebbleItemFragment.PebbleListener?) :
        this(fragment.childFragmentManager, fragment.lifecycle, list, listener, null, header)


    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): Fragment {
        // The page's own position is passed along with its payload; the second argument is always
        // null here.
        return PebbleItemFragment.newInstance(list[position], null, position, header, listener, openedInCreatorProfile)
    }

    /**
     * Ids and view types both equal the position, so pages are keyed by index rather than by
     * payload content.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

}
