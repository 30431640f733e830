/*
 * Lists the influencers the user follows and handles unfollowing them one row at a time.
 * newInstance stores the influencer ids in the arguments bundle and sets the listener on the new
 * fragment. onViewCreated reads the ids back, binds the views and requests basic influencer data,
 * showing a shimmer until the reply builds a FollowingInfluencerAdapter. The adapter's follow
 * clicks come back to onFollowClicked, which unfollows through the same view model, removes the
 * item, fades the row out and calls onInfluencerRemoved.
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
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.viewFollowingActivity.adapters.FollowingInfluencerAdapter
import com.drarorix.store.util.sharedPreference

import io.sentry.Sentry

class FollowingInfluencerFragment : Fragment(R.layout.fragment_following_influencer),
    FollowingInfluencerAdapter.FollowingInfluencerAdapterListener {
    companion object {
        fun newInstance(
            influencerIds: ArrayList<String>?,
            fragmentListener: FollowingInfluencerFragmentListener
        ): FollowingInfluencerFragment {
            val followingInfluencerFragment = FollowingInfluencerFragment()
            val bundle = Bundle()
            // The key "influencer_ids" must match the one read in onViewCreated; passing null
            // leaves influencerIds at its empty default.
            bundle.putStringArrayList("influencer_ids", influencerIds)
            // The listener does not go into the bundle; it exists only in this field of the new
            // instance.
            followingInfluencerFragment.listener = fragmentListener
            followingInfluencerFragment.arguments = bundle
            return followingInfluencerFragment
        }
    }

    /**
     * Starts empty, so when no ids are supplied, onViewCreated skips the request and leaves the
     * list without an adapter.
     */
    private var influencerIds: ArrayList<String> = arrayListOf()
    var adapter: FollowingInfluencerAdapter? = null
    /**
     * Replaced in onViewCreated by the provider-scoped instance, which serves both the load and
     * the unfollow calls.
     */
    private var viewModel: InfluencerBrandViewModel = InfluencerBrandViewModel()
    private var listener: FollowingInfluencerFragmentListener? = null
    var recyclerView: RecyclerView? = null
    private var shimmerLayout: ShimmerFrameLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default is replaced only when the bundle has a list, so the following !! applies to
        // a value that was just checked.
        if (arguments?.getStringArrayList("influencer_ids") != null)
            influencerIds = arguments?.getStringArrayList("influencer_ids")!!

        bindViews(view)

        viewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]
        // With no ids, neither the shimmer nor the request is started.
        if (influencerIds.isNotEmpty()) {
            try {
                Log.d("Following", "onViewCreated influencers: $influencerIds")
                shimmerLayout?.visibility = View.VISIBLE
                shimmerLayout?.startShimmer()
                viewModel.getInfluencerBasic(
                    sharedPreference.getToken(requireContext()),
                    GetInfluencerBasicRequest(influencerIds)
                ).observe(viewLifecycleOwner) {
                    // The shimmer stops on every reply, so an unsuccessful load ends with an empty
                    // list rather than a running placeholder.
                    shimmerLayout?.visibility = View.GONE
                    shimmerLayout?.stopShimmer()
                    val payloads = it.payload
                    // A successful reply with a payload creates a new adapter each time; any other
                    // reply keeps the current list.
                    if (it.success && payloads != null) {
                        adapter = FollowingInfluencerAdapter(
                            requireContext(),
                            payloads as ArrayList<InfluencerInfo>,
                            this
                        )

                        recyclerView?.adapter = adapter
                    }
                }

            } catch (exception: Exception) {
                // An exception while starting the load stops and hides the shimmer, and nothing is
                // shown.
                shimmerLayout?.visibility = View.GONE
                shimmerLayout?.stopShimmer()
            }
        }
    }

    private fun bindViews(view: View?) {
        // A null view leaves both fields null, and the ?. calls that use them do nothing.
        recyclerView  = view?.findViewById(R.id.recyclerViewTagged)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        shimmerLayout = view?.findViewById(R.id.shimmer_layout)
    }


    /**
     * onInfluencerRemoved is called after each successful unfollow, once the item has been removed
     * from the adapter's data.
     */
    interface FollowingInfluencerFragmentListener {
        fun onInfluencerRemoved()
    }

    override fun onFollowClicked(item: InfluencerInfo, position: Int, itemView: View) {
        try {
            // Without a stored token or user id the click returns early and no request is made.
            val token: String = sharedPreference.getToken(requireContext()) ?: return
            val userId = sharedPreference.getData(requireContext(), "id") ?: return
            viewModel.unfollowInfluencer(
                token,
                PostFollowRequest(userId, item.id!!)
            ).observe(viewLifecycleOwner) {
                if (it.success) {
                    try {
                        // The removal takes effect in the data right away, but
                        // notifyDataSetChanged waits for onAnimationEnd, so the fade plays on the
                        // old row first.
                        adapter?.dataSet?.remove(item)
                        itemView.animate().alpha(0f).setListener(object: Animator.AnimatorListener{
                            override fun onAnimationStart(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // The row view is reset to full opacity because RecyclerView will
                                // bind it to another item after the refresh.
                                itemView.alpha = 1f
                                adapter?.notifyDataSetChanged()
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                        })
                        listener?.onInfluencerRemoved()
                    }catch (e: Exception) {
                        Sentry.captureException(e)
                    }
                }
            }

        } catch (exception: Exception) {
            // Failures while reading preferences or starting the unfollow are sent to Sentry, and
            // the row stays in place.
            Sentry.captureException(exception)
            return
        }
    }

}
