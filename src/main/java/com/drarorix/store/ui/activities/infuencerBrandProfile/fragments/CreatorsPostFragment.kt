/*
 * Shows pebble posts in a two-column grid with pull-to-refresh and load-more paging. onViewCreated
 * binds the views, attaches an empty adapter, starts the shimmer and requests page 0.
 * getPebbleCreatorsProfile either resets the paging state on refresh or appends the next page. The
 * scroll listener it installs bumps currentPage and calls it again at the bottom of the list. The
 * loading and lastPageReached flags gate those scroll requests, and after each response the empty
 * layout shows only when the adapter's list is empty.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.influencerInfo.GetPebbleByInfluencerIdResponse
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.adapters.InfluencerBrandPostsAdapter
import com.drarorix.store.ui.activities.viewPebble.ViewPebblesActivity
import com.drarorix.store.util.sharedPreference

class CreatorsPostFragment :
    Fragment(R.layout.fragment_influencer_posts),
    InfluencerBrandPostsAdapter.InfluencerBrandPostsListener {

    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null
    /**
     * True from the start of a request until its response is handled; while it is true, reaching
     * the bottom starts no new request.
     */
    private var loading: Boolean = false
    /**
     * Set when a page comes back empty; only a refresh clears it, which lets scrolling load pages
     * again.
     */
    private var lastPageReached: Boolean = false
    /**
     * Zero-based index of the latest requested page. It is incremented before a scroll load and
     * stepped back when that page is empty or fails. Example: pages 0 and 1 are loaded, a scroll
     * asks for 2, and an empty reply sets it back to 1 and sets lastPageReached.
     */
    private var currentPage: Int = 0
    private var emptyLayout: CoordinatorLayout? = null
    private var emptyLayoutImage: ImageView? = null
    private var emptyLayoutTitleTv: TextView? = null
    private var emptyLayoutMessageTv: TextView? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var adapter: InfluencerBrandPostsAdapter? = null
    /**
     * Replaced in onViewCreated by the ViewModelProvider instance before any request is made.
     */
    private var viewModel: InfluencerBrandViewModel = InfluencerBrandViewModel()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    companion object {
        fun newInstance(): CreatorsPostFragment {
            return CreatorsPostFragment()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        attachAdapter()
        // pebble shimmer
        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.startShimmer()

        viewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]

        getPebbleCreatorsProfile(true)

        // A pull resets to page 0 and clears the list before refetching; the observer turns off
        // the spinner when the reply arrives.
        swipeRefreshLayout?.setOnRefreshListener {
            getPebbleCreatorsProfile(true)
        }
    }

    private fun getPebbleCreatorsProfile(
        refresh: Boolean,
    ) {
        try {
            // Refresh clears the items and paging flags so the new page 0 is not appended after
            // old items.
            if (refresh) {
                currentPage = 0
                recyclerView?.removeAllViews()
                adapter?.dataSet?.clear()
                adapter?.notifyDataSetChanged()
                lastPageReached = false
            }
            loading = true
            // token!! throws when no token is stored; the catch then hides the shimmer and shows
            // the empty layout. Results are observed against the fragment's view lifecycle.
            viewModel.getPebbleCreatorsProfile(
                sharedPreference.getToken(requireContext())!!, currentPage,
            ).observe(viewLifecycleOwner, Observer<GetPebbleByInfluencerIdResponse> {
                // Every reply, successful or not, hides the shimmer and stops the refresh spinner.
                shimmerLayout?.visibility = View.GONE
                shimmerLayout?.stopShimmer()
                swipeRefreshLayout?.isRefreshing = false
                if (it.success && it.payload != null) {
                    // An empty page means there is no more data, so the page index goes back to
                    // the last page that had items and scroll loading stops.
                    if (it.payload.isNullOrEmpty()) {
                        if (currentPage > 0) {
                            currentPage -= 1
                        }
                        lastPageReached = true
                    } else {
                        emptyLayout?.visibility = View.VISIBLE
                    }
                    Log.d("PostFragment", "getPebblesByInfluencerId page: $currentPage")
                    Log.d("PostFragment", "getPebblesByInfluencerId payload size: ${it.payload.size}")
                    // Pages accumulate by appending; only a refresh clears the list.
                    adapter?.dataSet?.addAll(it.payload)
                    adapter?.notifyDataSetChanged()
                    // The scroll listener is reinstalled after each successful reply;
                    // setUpRecyclerViewListener clears older listeners first, so only one stays
                    // registered.
                    setUpRecyclerViewListener("influencer", "pebble")
                    if (adapter?.dataSet?.isEmpty() == true) {
                        emptyLayout?.visibility = View.VISIBLE
                    }
                } else {
                    if (adapter?.dataSet?.isEmpty() == true) {
                        emptyLayout?.visibility = View.VISIBLE
                    }
                    // A failed page is stepped back so the next scroll asks for the same index
                    // again.
                    if (currentPage > 0) {
                        currentPage -= 1
                    }
                }
                loading = false

                // This final check decides visibility, overriding the changes above: the empty
                // view shows only when no items are loaded.
                if (adapter?.dataSet?.isEmpty() == true) {
                    emptyLayout?.visibility = View.VISIBLE
                } else {
                    emptyLayout?.visibility = View.GONE
                }

            })
        } catch (e: Exception) {
            // Reached when the request cannot start, for example when no token is stored and
            // token!! throws.
            shimmerLayout?.visibility = View.GONE
            shimmerLayout?.stopShimmer()
            emptyLayout?.visibility = View.VISIBLE
        }
    }

    private fun setUpRecyclerViewListener(type: String, content: String) {
        // Without clearing, each reply would add another listener and one scroll could request
        // several pages.
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!loading) {
                    // canScrollVertically(1) is false once the list can't move further down, so
                    // this fires at the bottom, and only once while a request is pending.
                    if (!lastPageReached && !recyclerView.canScrollVertically(1)) {
                        // Bottom of the list is reached
                        currentPage++
                        getPebbleCreatorsProfile(false)
                    }
                }
            }
        })
    }

    /**
     * Passes the whole loaded list, the tapped index and the current page, with the id read from
     * the stored "influencer_id" value instead of from arguments.
     */
    override fun onPostClicked(position: Int, item: ArrayList<Payload>) {
        startActivity(
            Intent(
                requireContext(),
                ViewPebblesActivity::class.java,
            ).putExtra("id", sharedPreference.getData(requireContext(), "influencer_id")).putExtra("type", "influencer").putExtra("page", currentPage)
                .putExtra("index", position).putExtra("payload", item),
        )
    }

    private fun attachAdapter() {
        // Starts with an empty list; getPebbleCreatorsProfile fills dataSet in place.
        adapter = InfluencerBrandPostsAdapter(requireContext(), ArrayList(), this, true)
        recyclerView?.adapter = adapter
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
        recyclerView?.isNestedScrollingEnabled = true
        emptyLayout = view.findViewById(R.id.empty_layout_btn)
        emptyLayoutImage = emptyLayout?.findViewById(R.id.imageview)
        emptyLayoutTitleTv = emptyLayout?.findViewById(R.id.title_tv)
        emptyLayoutMessageTv = emptyLayout?.findViewById(R.id.textViewDescription)
        toolbar = emptyLayout?.findViewById(R.id.toolbar)
        shimmerLayout = view.findViewById(R.id.shimmer_layout_pebbles)

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout)

        // The empty layout's toolbar and button are hidden and its image and text are set once
        // here; after this, only its visibility changes.
        toolbar?.visibility = View.GONE
        emptyLayout?.findViewById<Button>(R.id.shopping_now_btn)?.visibility = View.GONE
        emptyLayoutImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.no_orders,
            ),
        )
        emptyLayoutTitleTv?.text = "The are no Pebbles."
        emptyLayoutMessageTv?.text = "Post your best content!"
    }
}
