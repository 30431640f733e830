/*
 * Shows a paged vertical list of collections on a profile screen, fetching each page from a shared
 * view model and appending it to the adapter. onCreateView binds the views, reads the arguments
 * and stored token, resets paging and calls loadData, which picks one of two requests from the
 * activity's type marker and how the id argument compares with the stored influencer id. After
 * each successful page, applyPagination installs a scroll listener that moves to the next page and
 * calls loadData again, guarded by the loading and lastPageReached flags. Tapping a collection
 * opens a detail screen for a result. An OK result sets collectionEdited so onResume reloads from
 * page zero, and its extras pick a drafted, published or deleted banner built from views that
 * belong to the host activity.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.GetCreatorCollectionResponse
import com.drarorix.store.ui.activities.ShowCollectionProducts
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.adapters.CollectionAdapter
import com.drarorix.store.util.sharedPreference

/**
 * Registers itself as the adapter's selection listener, so row taps arrive in onCategorySelection.
 */
class CollectionFragment : Fragment(R.layout.fragment_influencer_collection), CollectionAdapter.OnCollectionSelectedListener {

    companion object {
        /**
         * Stores id and type under the same keys that onCreateView reads back; the creatorProfile
         * flag is not put here, so its default of true applies whenever arguments exist.
         */
        fun newInstance(
            id: String,
            type: String
        ): CollectionFragment {
            val fragment = CollectionFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Profile id from the arguments; compared with the stored influencer id to choose the request
     * in loadData, and forwarded to the detail screen.
     */
    private var id: String? = null
    private var type: String? = null
    /**
     * Set when a response is unsuccessful or has no payload; while true the scroll listener
     * requests nothing more.
     */
    var lastPageReached = false
    /**
     * Page size sent with every request, alongside currentPage.
     */
    var size = 20
    /**
     * Starts true and is cleared by every response; the scroll listener only fires a request while
     * it is false, so scrolling cannot stack requests for the same page.
     */
    var loading = true
    /**
     * Zero-based page index; zero also tells loadData to clear the list before fetching.
     */
    private var currentPage = 0
    private var recyclerView: RecyclerView? = null
    private var adapter: CollectionAdapter? = null
    var mainLayout: LinearLayout? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    /**
     * Found in the activity layout rather than this fragment's view, and dimmed behind the banner
     * together with headerLayover.
     */
    private var overLay: View? = null
    private var headerLayover: View? = null
    private var copyCollection: ImageView? = null
    private var emptyLayout: CoordinatorLayout? = null
    private var toolbar: Toolbar? = null
    private var emptyLayoutImage: ImageView? = null
    private var emptyLayoutTitleTv: TextView? = null
    private var emptyLayoutMessageTv: TextView? = null
    private var token: String? = null
    /**
     * Nullable and unwrapped with !! in loadData.
     */
    private var openedInCreatorProfile: Boolean? = null
    /**
     * Written by the result callback and consumed, then reset, by onResume.
     */
    private var collectionEdited = false


    // Custom Notification

    private var llCustomNotification: ConstraintLayout? = null
    private var tvNotificationHeading: TextView? = null
    private var tvNotificationDescription: TextView? = null
    private var customNotificationIcon: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // bindView runs before the arguments are read; it only needs requireContext and
        // requireActivity, which are available during onCreateView.
        val view =
            LayoutInflater.from(context).inflate(R.layout.fragment_influencer_collection, container, false)
        bindView(view)
        id = arguments?.getString("id")
        type = arguments?.getString("type")
        token = sharedPreference.getToken(requireContext())
        // Defaults to true when the key is absent; stays null only when there are no arguments at
        // all.
        openedInCreatorProfile = arguments?.getBoolean("creatorProfile", true)
        // Resetting here makes a recreated view start again from the first page.
        currentPage = 0
        lastPageReached = false
        loadData()
        return view
    }

    private fun attachAdapter() {
        adapter = CollectionAdapter(requireContext(), arrayListOf(), this)
        recyclerView?.adapter = adapter
    }

    /**
     * Looks up the list views in the fragment's layout and the banner and overlay views in the
     * activity's layout. It also fixes the parts of the empty state that never change: hidden
     * toolbar and button, image and title. The empty-state message is set later by loadData,
     * because it depends on the branch taken.
     */
    fun bindView(view: View) {
        recyclerView = view.findViewById(R.id.rv_collection)
        recyclerView?.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView?.isNestedScrollingEnabled = true
        shimmerLayout = view.findViewById(R.id.shimmer_layout)
        copyCollection = view.findViewById(R.id.iv_copy_collection)
        emptyLayout = view.findViewById<CoordinatorLayout>(R.id.empty_layout_btn)
        toolbar = emptyLayout?.findViewById(R.id.toolbar)
        emptyLayoutImage = emptyLayout?.findViewById(R.id.imageview)
        emptyLayoutTitleTv = emptyLayout?.findViewById(R.id.title_tv)
        emptyLayoutMessageTv = emptyLayout?.findViewById(R.id.textViewDescription)
        toolbar?.visibility = View.INVISIBLE
        emptyLayout?.findViewById<Button>(R.id.shopping_now_btn)?.visibility = View.GONE
        emptyLayoutImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.not_found))
        emptyLayoutTitleTv?.text = "There are no collections"
        adapter = CollectionAdapter(requireContext(), arrayListOf(), this)
        recyclerView?.adapter = adapter
        headerLayover = requireActivity().findViewById(R.id.header_overlay)

        val overlay: View? = requireActivity().findViewById(R.id.overlay)
        overLay = overlay
        llCustomNotification = requireActivity().findViewById(R.id.ll_custom_notification)
        customNotificationIcon = requireActivity().findViewById(R.id.notification_type_panda)
        tvNotificationHeading = requireActivity().findViewById(R.id.notification_heading)
        tvNotificationDescription = requireActivity().findViewById(R.id.notification_description)
    }

    /**
     * Reloads only after a result flagged an edit; the flag is cleared first so later resumes do
     * not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (collectionEdited) {
            collectionEdited = false
            currentPage = 0
            lastPageReached = false
            loadData()
        }
    }

    /**
     * Requests the page given by currentPage and appends the result. ViewModelProvider(this)
     * returns the same view model for this fragment on every call. With the type marker
     * "BrandProfileActivity" and an id that differs from the stored influencer id, it calls
     * getCreatorCollection with the id argument. Otherwise it calls getCollectionOnCreatorProfile
     * with the token and the stored influencer id.
     */
    private fun loadData() {
        val model = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)
        val influencerId = sharedPreference.getData(requireContext(), "influencer_id")
        // On page zero the old rows are dropped so a reload does not append onto them; for
        // example, a reload after an edit clears all 40 shown rows before page 0 arrives.
        if (currentPage == 0) {
            adapter?.dataSet?.clear()
            emptyLayout?.visibility = View.GONE
        }
        // Activitytype is read from the activity class, not from this fragment's host instance.
        if (InfluencerBrandProfileActivity.Activitytype == "BrandProfileActivity" && id != influencerId) {
            emptyLayoutMessageTv?.text = "Exciting collections coming soon!"
            id?.let {
                // Nothing is requested in this branch when the flag is false; when true the copy
                // icon is shown as well.
                if (openedInCreatorProfile!!) {
                    copyCollection?.visibility = View.VISIBLE
                    if (token != null){
                        id?.let {
                            // Observed with viewLifecycleOwner so updates stop once the view is
                            // destroyed. On success it hides the shimmer, appends the page,
                            // refreshes the list and re-arms the scroll listener.
                            model.getCreatorCollection(it, currentPage, size)
                                .observe(viewLifecycleOwner) { response ->
                                    loading = false
                                    if (response.success && response.payload != null) {
                                        shimmerLayout?.visibility = View.GONE
                                        adapter!!.dataSet.addAll(response.payload!!)
                                        adapter!!.notifyDataSetChanged()
                                        applyPagination()

                                    }else {
                                        lastPageReached = true
                                        currentPage = 0


                                        // The empty state shows only when no rows were loaded. If
                                        // page 0 returns nothing, it appears. If page 3 fails
                                        // after 60 rows, those rows stay and it does not appear.
                                        if (adapter != null && adapter!!.dataSet != null && adapter!!.dataSet!!.isEmpty()
                                        ) {
                                            shimmerLayout?.visibility = View.GONE
                                            emptyLayout?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                        }
                    }else {
                        if (token == null){
                            id?.let {
                                // This request takes the same arguments as the one above; the
                                // token is not passed to it.
                                model.getCreatorCollection(it, currentPage, size)
                                    .observe(viewLifecycleOwner) { response ->
                                        loading = false
                                        if (response.success && response.payload != null) {
                                            shimmerLayout?.visibility = View.GONE
                                            adapter!!.dataSet.addAll(response.payload!!)
                                            adapter!!.notifyDataSetChanged()
                                            applyPagination()

                                        }else {
                                            lastPageReached = true
                                            currentPage = 0


                                            if (adapter != null && adapter!!.dataSet != null && adapter!!.dataSet!!.isEmpty()
                                            ) {
                                                shimmerLayout?.visibility = View.GONE
                                                emptyLayout?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                            }
                        }
                    }
                }
            }
        } else {
            // Message for the viewer's own collections, shown if the list ends up empty.
            emptyLayoutMessageTv?.text = "Make a kickass collection of your favourite products!"
            // passing the stored influencer id to fetch collections
            if (influencerId != null) {
                // Sends the stored influencer id, not the id argument.
                model.getCollectionOnCreatorProfile(token!!, influencerId, currentPage, size)
                        .observe(viewLifecycleOwner) {
                            loading = false
                            // The success and failure handling matches the other branch.
                            if (it.success && it.payload != null) {
                                shimmerLayout?.visibility = View.GONE
                                adapter!!.dataSet.addAll(it!!.payload!!)
                                adapter!!.notifyDataSetChanged()

                                applyPagination()

                            } else {
                                lastPageReached = true
                                currentPage = 0


                                if (adapter != null && adapter!!.dataSet != null && adapter!!.dataSet!!.isEmpty()
                                ) {
                                    shimmerLayout?.visibility = View.GONE
                                    emptyLayout?.visibility = View.VISIBLE
                                }
                            }
                        }
            } else {
                // With no stored influencer id nothing is requested: paging stops and the empty
                // state shows at once.
                lastPageReached = true
                shimmerLayout?.visibility = View.GONE
                emptyLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the old listeners first, so calling this after every page leaves exactly one
     * listener. canScrollVertically(1) is false once the list is at its bottom. For example, page
     * 0 brings 20 rows and the user scrolls to the end; currentPage becomes 1, loading becomes
     * true and loadData asks for page 1, whose response clears loading.
     */
    private fun applyPagination() {
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading && !lastPageReached) {
                    if (!recyclerView.canScrollVertically(1)) {
                        currentPage += 1
                        loading = true
                        loadData()
                    }
                }
            }
        })
    }

    /**
     * Sends the tapped collection's details as extras and launches through the result launcher, so
     * edits made on that screen come back to this fragment.
     */
    override fun onCategorySelection(payload: GetCreatorCollectionResponse.Payload) {

        val intent = Intent(requireContext(), ShowCollectionProducts::class.java)
        val collectionBundle = Bundle()

        // The catalog ids travel in a nested bundle under the "collection" extra.
        collectionBundle.putStringArrayList("catalog_id",payload.catalog_ids as ArrayList<String>)
        intent.putExtra("collection",collectionBundle)

        // The id and name are sent twice, under the lvl1 keys and under collection_id and title.
        intent.putExtra("lvl1_id", payload.id)
        intent.putExtra("lvl1_name", payload.name)

        intent.putExtra("title", payload.name)
        intent.putExtra("collection_id", payload.id)
        intent.putExtra("collection_image", payload.image.src)
        intent.putExtra("influencer_id", payload.influencer_id)
        intent.putExtra("from_collection", true)
        intent.putExtra("status", payload.status)

        // Passes this fragment's id argument, not the collection's id.
        intent.putExtra("id", id)

        onActivityResultLauncher.launch(intent)


    }
    /**
     * Created in a property initializer, so registration happens when the fragment is constructed,
     * before it is created, which registerForActivityResult requires.
     */
    private val onActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Set on every OK result, even when no banner is shown; the reload itself waits for
            // onResume.
            collectionEdited = true
            // The extras are checked in order: drafted, then published, then deleted. The first
            // true one chooses the banner, and if none is true no banner appears.
            val isCollectionDrafted = result.data?.getBooleanExtra("collectionDrafted", false) ?: false
            if (isCollectionDrafted) {
                customNotificationIcon?.setImageResource(R.drawable.ic_draft_panda)
                tvNotificationHeading?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
                tvNotificationHeading?.text = "Collection Sent To Draft"
                tvNotificationHeading?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                tvNotificationDescription?.text = "Your collection was sent to draft. Come back to finish your collection soon!\uD83C\uDFFD"
                overLay?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.notification_color))
                headerLayover?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.notification_color))
                // Drafted and deleted banners dim the background to 0.7; published uses 0.9.
                overLay?.alpha = 0.7f
                headerLayover?.alpha = 0.7f
                overLay?.visibility = View.VISIBLE
                headerLayover?.visibility = View.VISIBLE
                llCustomNotification?.visibility = View.VISIBLE
                // The banner slides in from the top using the enter animation.
                val fromTopAnim = AnimationUtils.loadAnimation(context, R.anim.swipe_top_bottom_enter)
                llCustomNotification?.startAnimation(fromTopAnim)

            } else {
                val isCollectionPublished =
                    result.data?.getBooleanExtra("collectionPublished", false) ?: false
                if (isCollectionPublished) {
                    customNotificationIcon?.setImageResource(R.drawable.ic_panda_notify)
                    tvNotificationHeading?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.green
                        )
                    )
                    tvNotificationHeading?.text = "Collection Published!"
                    tvNotificationDescription?.text =
                        "Your collection is published successfully! Share it with your followers to start getting paid!\uD83E\uDD11"
                    overLay?.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.notification_color
                        )
                    )
                    headerLayover?.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.notification_color
                        )
                    )
                    overLay?.alpha = 0.9f
                    headerLayover?.alpha = 0.9f
                    overLay?.visibility = View.VISIBLE
                    headerLayover?.visibility = View.VISIBLE
                    llCustomNotification?.visibility = View.VISIBLE
                    val fromTopAnim =
                        AnimationUtils.loadAnimation(context, R.anim.swipe_top_bottom_enter)
                    llCustomNotification?.startAnimation(fromTopAnim)
                } else{
                    val isCollectionDeleted =
                        result.data?.getBooleanExtra("collectionDeleted", false) ?: false
                    if (isCollectionDeleted) {
                        customNotificationIcon?.setImageResource(R.drawable.ic_deleted_panda)
                        tvNotificationHeading?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.green
                            )
                        )
                        // The title defaults to empty. htmlEncode escapes it before it is placed
                        // inside the bold tag, so a title like "A&B<" is shown literally rather
                        // than read as markup.
                        val input = result.data?.getStringExtra("collectionTitle") ?: ""
                        tvNotificationHeading?.text = "Collection Deleted"
                        tvNotificationHeading?.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                        tvNotificationDescription?.text = Html.fromHtml("Your collection <b>${TextUtils.htmlEncode(input)}</b> is deleted")
                        overLay?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.notification_color))
                        headerLayover?.setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.notification_color
                            )
                        )
                        overLay?.alpha = 0.7f
                        headerLayover?.alpha = 0.7f
                        overLay?.visibility = View.VISIBLE
                        headerLayover?.visibility = View.VISIBLE
                        llCustomNotification?.visibility = View.VISIBLE
                        val fromTopAnim =
                            AnimationUtils.loadAnimation(context, R.anim.swipe_top_bottom_enter)
                        llCustomNotification?.startAnimation(fromTopAnim)
                    }
                }
            }
        }
    }
}
