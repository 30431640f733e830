package com.drarorix.store.ui.activities.viewPebble

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleItemFragment

class PebbleAdapter(
    val fragment: FragmentActivity,
    val list: ArrayList<Payload>,
    val listener: PebbleItemFragment.PebbleListener?,
    val openedInCreatorProfile: Boolean?
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each page's fragment gets the payload at its position, that position, the listener and the
     * creator-profile flag.
     */
    override fun createFragment(position: Int): Fragment {
        return PebbleItemFragment.newInstance(list[position], null, position, null, listener, openedInCreatorProfile)
    }

    /**
     * IDs equal positions, so a page's fragment stays tied to its index rather than to the payload
     * it shows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A distinct view type per position keeps ViewHolders from being reused between pages.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
