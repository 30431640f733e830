/*
 * Lists an influencer's livestreams in a RecyclerView, switchable between upcoming and completed
 * sessions. On view creation it binds views, attaches an adapter over an empty list and loads page
 * 0; swipe-to-refresh and the two filter tabs reset the list and load again. Each load asks
 * InfluencerBrandViewModel with the stored token and current page, then appends either the
 * completed or the upcoming part of the response to the adapter's list. An empty result shows an
 * empty-state panel, and tapping an item opens the start or end screen depending on its status.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.drarorix.store.R
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.model.live.GetLivestreamByInfluencer
import com.drarorix.store.ui.activities.endLive.EndLiveActivity
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveShoppingListAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.startLive.StartLiveActivity
import com.drarorix.store.util.sharedPreference

import java.io.Serializable

/**
 * Inflates fragment_influencer_posts and registers itself with the adapter as its item click
 * listener.
 */
class LiveListFragment : Fragment(R.layout.fragment_influencer_posts) ,
    LiveShoppingListAdapter.LiveShoppingListListener{

    private var toolbar: Toolbar? = null
    private var emptyLayout: CoordinatorLayout? = null
    private var emptyLayoutImage: ImageView? = null
    private var emptyLayoutMessageTv: TextView? = null


    private var id: String? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Page index sent with each request; a fresh load resets it to 0 and a failed response steps
     * it back by one.
     */
    private var currentPage = 0
    /**
     * True from the moment a request is issued until its observer runs.
     */
    private var loading = false
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: LiveShoppingListAdapter? = null
    private var upcomingTv: TextView? = null
    private var completedTv: TextView? = null
    /**
     * Only "completed" selects the completed list; any other value, including the default "all",
     * shows the upcoming list.
     */
    private var type: String = "all" // all / completed / upcoming
    private var  filterLayout: LinearLayout? = null



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        attachAdapter()
        getLivestreams(true)
        swipeRefreshLayout?.setOnRefreshListener {
            getLivestreams(true)
        }

        id = arguments?.getString("id")

        // Marks the completed tab orange and greys the upcoming tab, then reloads from page 0 with
        // the list cleared.
        completedTv?.setOnClickListener {
            type = "completed"
            upcomingTv?.setTextColor(ContextCompat.getColor(requireContext(),R.color.gray))
            upcomingTv?.backgroundTintList = ContextCompat.getColorStateList(requireContext(),R.color.faded_gray)
            completedTv?.setTextColor(ContextCompat.getColor(requireContext(),R.color.orange))
            completedTv?.backgroundTintList = ContextCompat.getColorStateList(requireContext(),R.color.orange_opacity_10)

            getLivestreams(true)
        }

        // Mirror of the completed tab: upcoming is highlighted and the list is reloaded from page
        // 0.
        upcomingTv?.setOnClickListener {
            type = "upcoming"
            upcomingTv?.setTextColor(ContextCompat.getColor(requireContext(),R.color.orange))
            upcomingTv?.backgroundTintList = ContextCompat.getColorStateList(requireContext(),R.color.orange_opacity_10)
            completedTv?.setTextColor(ContextCompat.getColor(requireContext(),R.color.gray))
            completedTv?.backgroundTintList = ContextCompat.getColorStateList(requireContext(),R.color.faded_gray)

            getLivestreams(true)
        }
    }

    /**
     * Clears earlier scroll listeners first, because this runs after every successful load and
     * would otherwise stack one listener per load; canScrollVertically(1) being false means the
     * list sits at its bottom.
     */
    private fun attachRecyclerViewListener() {
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //Check if the recycler view is at bottom or not
                if (!recyclerView.canScrollVertically(1)) {
                    // No further pages are requested when the bottom is reached
                    if (!loading) {
                    }
                }
            }
        })
    }

    /**
     * With clearFirst the adapter's list is emptied in place and the page reset before the
     * request. Results arrive through a LiveData observed with viewLifecycleOwner, so the observer
     * is dropped when the fragment's view is destroyed; exceptions are printed and swallowed.
     */
    private fun getLivestreams(clearFirst: Boolean) {
        try {
            if (clearFirst) {
                currentPage = 0
                adapter?.dataSet?.clear()
                adapter?.notifyDataSetChanged()
            }
            loading = true
            // ViewModelProvider(this) hands back the same view model instance for this fragment on
            // every call.
            val viewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]
            viewModel.getLivestreamByInfluencer(
                sharedPreference.getToken(requireContext())!!,
                currentPage
            ).observe(viewLifecycleOwner) { response: GetLivestreamByInfluencer ->
                swipeRefreshLayout?.isRefreshing = false
                loading = false
                // For example, with type "upcoming" and a successful payload holding 3 upcoming
                // and 5 completed streams, 3 items are appended.
                if (response.success && response.payload != null) {

                    // The tabs stay hidden from bindViews until the first successful response
                    // arrives.
                    upcomingTv?.visibility = View.VISIBLE
                    completedTv?.visibility = View.VISIBLE

                    if(type == "completed"){
                        adapter?.dataSet?.addAll(response.payload!!.completed)
                    } else {
                        adapter?.dataSet?.addAll(response.payload!!.upcoming)
                    }
                    adapter?.notifyDataSetChanged()
                    attachRecyclerViewListener()
                } else {
                    currentPage--
                }
                // This check runs after both branches, so a failed first load also shows the empty
                // view. A non-empty list hides the empty view again.
                if (adapter?.dataSet?.isEmpty() == true)
                    showEmptyLayout()
                else
                    emptyLayout?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the empty-state panel in the fragment's view each time it is shown, hides its toolbar
     * and shopping button, and fills in the image and messages.
     */
    private fun showEmptyLayout() {
        emptyLayout = view?.findViewById(R.id.empty_layout_btn)
        emptyLayout?.visibility = View.VISIBLE
        toolbar = emptyLayout?.findViewById(R.id.toolbar)
        toolbar?.visibility = View.GONE
        emptyLayout?.findViewById<Button>(R.id.shopping_now_btn)?.visibility = View.GONE

        emptyLayoutImage = emptyLayout?.findViewById(R.id.imageview)
        emptyLayoutImage?.setImageResource(R.drawable.no_orders)
        emptyLayoutMessageTv = emptyLayout?.findViewById(R.id.title_tv)
        emptyLayoutMessageTv?.text = "No live stream scheduled."
        emptyLayout?.findViewById<TextView>(R.id.textViewDescription)?.text = "Schedule an exciting live session for your followers!"
    }

    /**
     * The adapter starts with a new empty ArrayList that later loads fill in place through
     * dataSet; isInfluencer is set before the adapter is attached.
     */
    private fun attachAdapter() {
        adapter = LiveShoppingListAdapter(requireContext(),
            ArrayList<GetLiveStreamResponse.Payload>(),this)
        adapter?.isInfluencer = true
        recyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }


    /**
     * The filter row is made visible here while both tabs stay hidden until data loads.
     */
    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.isNestedScrollingEnabled = true
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout)

        upcomingTv = view.findViewById(R.id.upcoming_tv)
        completedTv = view.findViewById(R.id.completed_tv)

        filterLayout = view.findViewById(R.id.live_filter_layout)
        filterLayout?.visibility = View.VISIBLE
        upcomingTv?.visibility = View.GONE
        completedTv?.visibility = View.GONE
    }

    /**
     * A payload with a null status opens StartLiveActivity and one whose status name is "end"
     * opens EndLiveActivity, each receiving the payload as a Serializable extra under "payload";
     * any other status does nothing.
     */
    override fun onItemClicked(
        payload: GetLiveStreamResponse.Payload,
        position: Int
    ) {
        if (payload.status ==null ) {
            val intent = Intent(context, StartLiveActivity::class.java)
            intent.putExtra("payload", (payload as Serializable))
            context?.startActivity(intent)
        }
        else if(payload.status.name == "end"){
            val intent = Intent(context, EndLiveActivity::class.java)
            intent.putExtra("payload", (payload as Serializable))
            context?.startActivity(intent)
        }

    }

}
