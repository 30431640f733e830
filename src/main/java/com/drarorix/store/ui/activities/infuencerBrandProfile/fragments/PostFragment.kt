/*
 * Shows a two-column grid of pebbles for one brand or one influencer and pages through them as the
 * user scrolls. onViewCreated reads the id and type arguments, binds the views, attaches an
 * adapter and loads page 0 through either the brand loader or the influencer loader. Both loaders
 * share the page counter, the loading flag and the last-page flag. A successful response with a
 * payload appends to the adapter and registers one scroll listener, which asks for the next page
 * when the list reaches its bottom. Swipe-to-refresh resets everything and reloads from page 0,
 * and tapping a post opens ViewPebblesActivity with the list and the tapped position.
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.adapters.InfluencerBrandPostsAdapter
import com.drarorix.store.ui.activities.viewPebble.ViewPebblesActivity
import com.drarorix.store.util.sharedPreference
import java.io.Serializable

/**
 * attachAdapter passes this fragment to the adapter as its listener, so taps on grid items arrive
 * in onPostClicked.
 */
class PostFragment :
    Fragment(R.layout.fragment_influencer_posts),
    InfluencerBrandPostsAdapter.InfluencerBrandPostsListener {
    private var adapter: InfluencerBrandPostsAdapter? = null
    /**
     * True while a page request is in flight; the scroll listener does nothing while it is set, so
     * scrolling cannot start a second request.
     */
    private var loading = false
    private var emptyLayout: CoordinatorLayout? = null
    private var emptyLayoutImage: ImageView? = null
    private var emptyLayoutTitleTv: TextView? = null
    private var emptyLayoutMessageTv: TextView? = null
    private var toolbar: Toolbar? = null
    /**
     * This default instance is replaced in onViewCreated before any request is made.
     */
    private var viewModel: InfluencerBrandViewModel = InfluencerBrandViewModel()
    private var recyclerView: RecyclerView? = null
    private var id: String? = null
    private var type: String? = null
    /**
     * Zero-based index of the page last requested; the scroll listener raises it, and the loaders
     * step it back when a page comes back empty or fails.
     */
    private var currentPage = 0
    /**
     * Set once an empty page arrives; it stops the scroll listener from asking for more until a
     * clearFirst load resets it.
     */
    private var lastPageReached = false
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Both loaders use id with !!, so the arguments must hold it; any type other than "brand"
        // takes the influencer path.
        id = arguments?.getString("id")
        type = arguments?.getString("type")
        bindViews(view)
        // Must follow bindViews, because the adapter is set on the recyclerView that bindViews
        // looks up.
        attachAdapter()
        // Swaps in the instance scoped to this fragment by ViewModelProvider, so it outlives
        // configuration changes; both loaders below call it.
        viewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]
        if (type == "brand") {
            getPebblesByBrandId(true)
        } else {
            getPebblesByInfluencerId(true)
        }
        // A refresh always restarts at page 0 with clearFirst true, so the list is replaced rather
        // than appended to.
        swipeRefreshLayout?.setOnRefreshListener {
            if (type == "brand") {
                getPebblesByBrandId(true)
            } else {
                getPebblesByInfluencerId(true)
            }
        }
    }

    /**
     * With clearFirst true, paging is reset and the list emptied before page 0 loads; with false,
     * page currentPage is appended to what is already shown.
     */
    private fun getPebblesByInfluencerId(clearFirst: Boolean) {
        try {
            if (clearFirst) {
                shimmerLayout?.visibility = View.VISIBLE
                shimmerLayout?.startShimmer()
                currentPage = 0
                recyclerView?.removeAllViews()
                adapter?.dataSet?.clear()
                adapter?.notifyDataSetChanged()
                lastPageReached = false
            }
            // Set before the request so the scroll listener cannot fire again; the observer clears
            // it when a response arrives.
            loading = true
            // This observer is tied to the fragment's view lifecycle, as in the brand path.
            viewModel
                .getPebbleInfoByInfluencerId(
                    sharedPreference.getToken(requireContext()),
                    id!!,
                    currentPage,
                ).observe(
                    viewLifecycleOwner,
                ) { response ->
                    shimmerLayout?.visibility = View.GONE
                    shimmerLayout?.stopShimmer()
                    swipeRefreshLayout?.isRefreshing = false
                    // A failed response or a null payload goes to the else branch, which only
                    // shows the empty layout and undoes the page increment.
                    if (response.success == true && response.payload != null) {
                        if (response.payload.isNullOrEmpty()) {
                            when {
                                currentPage > 0 -> {
                                    // Example: the listener raised currentPage from 2 to 3 and
                                    // page 3 came back empty, so currentPage returns to 2 and
                                    // lastPageReached ends paging.
                                    currentPage -= 1
                                }
                            }
                            lastPageReached = true
                        } else {
                            emptyLayout?.visibility = View.VISIBLE
                        }
                        Log.d("PostFragment", "getPebblesByInfluencerId page: $currentPage")
                        Log.d("PostFragment", "getPebblesByInfluencerId payload size: ${response.payload!!.size}")
                        adapter?.dataSet?.addAll(response.payload!!)
                        adapter?.notifyDataSetChanged()
                        // Registers the scroll listener for influencer pebbles, replacing any
                        // earlier one.
                        setUpRecyclerViewListener("influencer", "pebble")
                        // Visibility follows the whole list, not this page: an empty page after
                        // earlier pages leaves the empty layout hidden.
                        val isEmpty = adapter?.dataSet?.isEmpty() == true
                        if (isEmpty) {
                            emptyLayout?.visibility = View.VISIBLE
                        } else {
                            emptyLayout?.visibility = View.GONE
                        }
                    } else {
                        val isEmpty = adapter?.dataSet?.isEmpty() == true
                        when {
                            isEmpty -> {
                                emptyLayout?.visibility = View.VISIBLE
                            }
                        }
                        when {
                            currentPage > 0 -> {
                                // Undoing the increment means the next scroll to the bottom asks
                                // for the same page again.
                                currentPage -= 1
                            }
                        }
                    }
                    loading = false
                }
        } catch (e: Exception) {
            // Only the shimmer is cleaned up here; the list and the flags stay as they were.
            shimmerLayout?.visibility = View.GONE
            shimmerLayout?.stopShimmer()
        }
    }

    /**
     * Follows the influencer loader, with two differences: there is no try/catch, and a failed
     * response leaves the empty layout as it was.
     */
    private fun getPebblesByBrandId(clearFirst: Boolean) {
        if (clearFirst) {
            shimmerLayout?.visibility = View.VISIBLE
            shimmerLayout?.startShimmer()
            currentPage = 0
            recyclerView?.removeAllViews()
            adapter?.dataSet?.clear()
            adapter?.notifyDataSetChanged()
            lastPageReached = false
        }
        loading = true
        viewModel
            .getPebbleInfoByBrandId(
                sharedPreference.getToken(requireContext()),
                id!!,
                currentPage,
            ).observe(
                viewLifecycleOwner,
            ) { response ->
                shimmerLayout?.visibility = View.GONE
                shimmerLayout?.stopShimmer()
                swipeRefreshLayout?.isRefreshing = false
                // A successful response with a null payload also enters here; it marks the last
                // page and shows the empty layout.
                if (response.success == true) {
                    if (response.payload.isNullOrEmpty()) {
                        when {
                            currentPage > 0 -> {
                                currentPage -= 1
                            }
                        }
                        lastPageReached = true
                    }
                    if (response.payload != null) {
                        adapter?.dataSet?.addAll(response.payload!!)
                        adapter?.notifyDataSetChanged()
                        setUpRecyclerViewListener("brand", "pebble")
                    } else {
                        emptyLayout?.visibility = View.VISIBLE
                    }
                    // As in the influencer path, the empty layout is shown only when nothing at
                    // all has been loaded.
                    val isEmpty = adapter?.dataSet?.isEmpty() == true
                    if (isEmpty) {
                        emptyLayout?.visibility = View.VISIBLE
                    } else {
                        emptyLayout?.visibility = View.GONE
                    }
                    loading = false
                } else {
                    loading = false
                    when {
                        currentPage > 0 -> {
                            currentPage -= 1
                        }
                    }
                }
            }
    }

    private fun setUpRecyclerViewListener(
        listType: String,
        contentType: String,
    ) {
        // Clearing first keeps exactly one listener, because every loaded page calls this method
        // again.
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    // Load the next page once the list can no longer scroll down
                    if (!loading) {
                        if (!lastPageReached) {
                            // canScrollVertically(1) is false once the list cannot move further
                            // down, which is also the case when the content is shorter than the
                            // screen.
                            if (!recyclerView.canScrollVertically(1)) {
                                // The page is raised before the call; the loader steps it back if
                                // that page is empty or fails.
                                currentPage += 1
                                if (listType == "influencer") {
                                    when {
                                        contentType == "pebble" -> {
                                            getPebblesByInfluencerId(false)
                                        }
                                    }
                                } else {
                                    when {
                                        // The listener keeps the listType and contentType it was
                                        // created with, so it always pages the same source.
                                        listType == "brand" && contentType == "pebble" -> {
                                            getPebblesByBrandId(false)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            },
        )
    }

    private fun attachAdapter() {
        adapter =
            InfluencerBrandPostsAdapter(
                requireContext(),
                ArrayList(),
                this,
                false,
            )
        recyclerView?.adapter = adapter
    }

    private fun bindViews(view: View) {
        recyclerView =
            view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
                // Two columns per row.
                layoutManager = GridLayoutManager(requireContext(), 2)
            }
        emptyLayout = view.findViewById(R.id.empty_layout_btn)
        emptyLayoutImage =
            emptyLayout?.findViewById(R.id.imageview)
        emptyLayoutTitleTv =
            emptyLayout?.findViewById(R.id.title_tv)
        emptyLayoutMessageTv =
            emptyLayout?.findViewById(R.id.textViewDescription)
        toolbar =
            emptyLayout?.findViewById(R.id.toolbar)
        shimmerLayout = view.findViewById(R.id.shimmer_layout_pebbles)
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout)

        // The shared empty layout is adapted for pebbles: its button and toolbar are hidden and
        // its image and texts are replaced.
        emptyLayout
            ?.findViewById<Button>(R.id.shopping_now_btn)
            ?.visibility = View.GONE

        toolbar?.visibility = View.GONE
        emptyLayoutImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.no_orders,
            ),
        )
        emptyLayoutMessageTv?.text = "Snackable videos coming soon!"
        emptyLayoutTitleTv?.text = "There are no pebbles"
    }

    override fun onPostClicked(
        position: Int,
        item: ArrayList<Payload>,
    ) {
        val intent = Intent(requireContext(), ViewPebblesActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("type", type)
        // currentPage is the last page requested, which the viewer receives together with the
        // position inside the passed list.
        intent.putExtra("page", currentPage)
        intent.putExtra("index", position)
        // The adapter passes an ArrayList, and ArrayList is Serializable, so the cast succeeds and
        // the list fits into the intent extra.
        intent.putExtra("payload", item as Serializable)
        startActivity(intent)
    }

    companion object {
        /**
         * Sets the "id" and "type" keys that onViewCreated reads; a fragment created without them
         * fails on id!! at the first load.
         */
        fun newInstance(
            id: String,
            type: String,
        ): PostFragment {
            val fragment = PostFragment()
            val args = Bundle()
            args.putString("id", id)
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
