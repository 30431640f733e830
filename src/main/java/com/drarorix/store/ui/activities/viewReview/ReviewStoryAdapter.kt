/*
 * Turns each review-story payload into a ViewReviewItemFragment hosted by the activity, giving
 * every page the same OnVideoFinished listener. ViewReviewActivity attaches it with an empty list
 * and fills list afterwards.
 */
package com.drarorix.store.ui.activities.viewReview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.drarorix.store.model.reviewStory.GetReviewStoryResponse

class ReviewStoryAdapter(
    val fragment: FragmentActivity,
    val list: ArrayList<GetReviewStoryResponse.Payload>,
    val listener: ViewReviewItemFragment.OnVideoFinished,
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): Fragment {
        return ViewReviewItemFragment.newInstance(list[position], listener)
    }

    /**
     * As in PebbleAdapter, ids and view types are the position itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
