/*
 * Shows the brands the user follows and lets each one be unfollowed from the list. newInstance
 * puts the brand ids into the arguments bundle and sets the listener on the new fragment.
 * onViewCreated reads the ids back, binds the list and shimmer views, and requests basic brand
 * data, building a FollowingBrandAdapter from the reply while the shimmer runs. When the adapter
 * reports a follow click, onFollowClicked sends an unfollow request for the stored user, removes
 * the item from the adapter's data, fades the row out and notifies the listener.
 */
package com.drarorix.store.ui.activities.viewFollowingActivity.fragments

import android.animation.Animator
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.GetBrandBasicResponse
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.viewFollowingActivity.adapters.FollowingBrandAdapter
import com.drarorix.store.util.sharedPreference

import io.sentry.Sentry

class FollowingBrandsFragment : Fragment(R.layout.fragment_following_brands),
    FollowingBrandAdapter.FollowingBrandAdapterListener {
    companion object {
        fun newInstance(
            brand_ids: ArrayList<String>?,
            fragmentListener: FollowingBrandFragmentListener
        ): FollowingBrandsFragment {
            val followingBrandsFragment = FollowingBrandsFragment()
            val bundle = Bundle()
            // The key "brand_ids" must match the one read in onViewCreated; a null list is stored
            // as null and later leaves brandIds empty.
            bundle.putStringArrayList("brand_ids", brand_ids)
            // The listener is held only in this field, not in the bundle, so it is assigned
            // directly on the new instance.
            followingBrandsFragment.listener = fragmentListener
            followingBrandsFragment.arguments = bundle
            return followingBrandsFragment
        }
    }

    /**
     * Starts empty, so when no ids were passed, onViewCreated sends no request and the list never
     * gets an adapter.
     */
    private var brandIds: ArrayList<String> = arrayListOf()
    var adapter: FollowingBrandAdapter? = null
    /**
     * Replaced in onViewCreated by the instance from ViewModelProvider; the load and unfollow
     * requests go through that one.
     */
    private var viewModel: InfluencerBrandViewModel = InfluencerBrandViewModel()
    private var listener: FollowingBrandFragmentListener? = null
    var recyclerView: RecyclerView? = null
    private var shimmerLayout: ShimmerFrameLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default is overwritten only when the bundle holds a list, so the non-null assertion
        // below reads a value that was just checked.
        if (arguments?.getStringArrayList("brand_ids") != null)
            brandIds = arguments?.getStringArrayList("brand_ids")!!

        bindViews(view)

        viewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]
        // An empty id list sends no request and never shows the shimmer.
        if (brandIds.isNotEmpty()) {
            Log.d("Following", "onViewCreated brands: $brandIds")
            try {
                shimmerLayout?.visibility = View.VISIBLE
                shimmerLayout?.startShimmer()
                viewModel.getBrandBasic(
                    sharedPreference.getToken(requireContext()),
                    GetInfluencerBasicRequest(
                        brandIds
                    )
                ).observe(viewLifecycleOwner) {
                    // The shimmer is hidden on every reply, successful or not, so a failed load
                    // leaves an empty list instead of a running placeholder.
                    shimmerLayout?.visibility = View.GONE
                    shimmerLayout?.stopShimmer()
                    val payloads = it.payload
                    // Each successful reply builds a fresh adapter with this fragment as its click
                    // listener; a failed reply or a null payload leaves the list unchanged.
                    if (it.success && payloads != null) {
                        adapter = FollowingBrandAdapter(
                            requireContext(),
                            payloads as ArrayList<GetBrandBasicResponse.Payload>,
                            this
                        )
                        recyclerView?.adapter = adapter
                    }
                }
            } catch (exception: Exception) {
                // If starting the request throws, the shimmer is stopped and hidden, and the list
                // stays empty.
                shimmerLayout?.visibility = View.GONE
                shimmerLayout?.stopShimmer()
            }
        }
    }

    private fun bindViews(view: View?) {
        // Both lookups accept a null view, in which case the fields stay null and later calls on
        // them are skipped through ?.
        recyclerView  = view?.findViewById(R.id.recyclerViewTagged)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        shimmerLayout = view?.findViewById(R.id.shimmer_layout)    }


    /**
     * onBrandRemoved fires once for each successful unfollow, after the item has been taken out of
     * the adapter's data.
     */
    interface FollowingBrandFragmentListener {
        fun onBrandRemoved()
    }

    override fun onFollowClicked(
        item: GetBrandBasicResponse.Payload,
        position: Int,
        itemView: View
    ) {
        try {
            // A missing token or user id ends the click quietly, without sending a request.
            val token: String = sharedPreference.getToken(requireContext()) ?: return
            val userId = sharedPreference.getData(requireContext(), "id") ?: return
            viewModel.unfollowBrand(
                token,
                PostFollowRequest(userId, item.id)
            ).observe(this) {
                if (it.success) {
                    try {
                        // The item leaves the data set at once, but the list is only redrawn in
                        // onAnimationEnd, so the row fades out before the remaining rows move up.
                        adapter?.dataSet?.remove(item)
                        itemView.animate().alpha(0f).setListener(object: Animator.AnimatorListener{
                            override fun onAnimationStart(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Alpha is restored because RecyclerView reuses this row view for
                                // other items once the list is refreshed.
                                itemView.alpha = 1f
                                adapter?.notifyDataSetChanged()
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                        })
                        listener?.onBrandRemoved()
                    }catch (e: Exception) {
                        Sentry.captureException(e)
                    }
                }
            }

        } catch (exception: Exception) {
            // Errors from reading preferences or starting the request are sent to Sentry, and the
            // click has no further effect.
            Sentry.captureException(exception)
            return
        }
    }
}
