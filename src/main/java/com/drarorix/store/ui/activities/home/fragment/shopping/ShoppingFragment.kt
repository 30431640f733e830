/*
 * Builds a shopping home screen made of a horizontal row of level-1 categories, a sale carousel
 * and a vertical stack of collection sections loaded a page at a time. onCreateView binds the
 * views, reads the token and user id from shared preferences, then starts ViewModel LiveData
 * requests whose observers fill adapters or inflate sections into mainLayout. updateCollections
 * appends one page of sections and then calls attachScrollListener, which asks for the next page
 * once the NestedScrollView reaches its bottom while loading is false. onDestroyView removes that
 * listener. The tileOpened, dialOpened and saleOpened flags block repeated launches until onResume
 * clears them, and the wishlist kept in hypdApp.wishListMap is refreshed on start and resume and
 * is read and changed by the product-collection callbacks.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping

import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.HypdApp
import com.drarorix.store.R
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.GetCategoryLvl1Response
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.model.GetSaleResponse
import com.drarorix.store.ui.activities.categoryLevel2.CategoryLevel2Activity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.ui.activities.home.fragment.shopping.adapters.CategoryLvl1Adapter
import com.drarorix.store.ui.activities.home.fragment.shopping.adapters.CollectionBourbonAdapter
import com.drarorix.store.ui.activities.home.fragment.shopping.adapters.CollectionTileTypeAdapter
import com.drarorix.store.ui.activities.home.fragment.shopping.adapters.CollectionsDialTypeAdapter
import com.drarorix.store.ui.activities.home.fragment.shopping.adapters.CollectionsProductTypeAdapter
import com.drarorix.store.ui.activities.home.fragment.shopping.adapters.SalesAdapter
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.BottomNavigationColor
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

import kotlin.math.abs

/**
 * Category and sale adapters receive this fragment as their listener, so taps on a category row
 * item or a sale page come back through onCategorySelection and onSaleClicked.
 */
class ShoppingFragment : Fragment(), CategoryLvl1Adapter.OnCategorySelectedListener,
    SalesAdapter.OnSaleSelectedListener {

    private var header: Header? = null
    /**
     * Set to true on the first tile tap so that quick repeated taps start only one activity.
     * onResume sets it back to false so a tap works again after returning.
     */
    var tileOpened = false
    /**
     * Same guard for dial taps, and it is also cleared in onResume.
     */
    var dialOpened = false
    private var scrollView: NestedScrollView? = null
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var scrollTreeObserver: ViewTreeObserver? = null
    /**
     * Same guard for sale taps. onSaleClicked sets it on both its normal path and its fallback
     * path.
     */
    var saleOpened = false
    /**
     * True while a collections request is in flight. The scroll listener checks it so that
     * reaching the bottom does not ask for another page before the current one arrives.
     */
    var loading = false
    /**
     * Holds wishListMap, which updateWishlist fills and the product-collection callbacks read and
     * change. It is replaced with a new instance in onCreateView.
     */
    var hypdApp: HypdApp? = null
    /**
     * Read from shared preferences in onCreateView. A null value, from a read that failed or
     * returned nothing, skips wishlist loading and makes wishlist taps show the login sheet.
     */
    var token: String? = null
    var userId: String? = null
    /**
     * This default instance is replaced in onCreateView by the provider-scoped one, so any request
     * must come after that assignment.
     */
    var viewModel = ShoppingViewModel()
    var mainLayout: LinearLayout? = null
    var categoryLvl1ShimmerLayout: ShimmerFrameLayout? = null
    var salesShimmerLayout: ShimmerFrameLayout? = null
    var collectionShimmerLayout: ShimmerFrameLayout? = null
    var width = 0F
    /**
     * Journey values captured when the view is created. onResume writes them back when both are
     * non-empty, so the stored creator username and id are reset to what they were at creation
     * time.
     */
    var oldUsername = ""
    var oldId = ""
    /**
     * Zero-based index of the last requested collections page. It is advanced by the scroll
     * listener and stepped back when a page comes back empty.
     */
    var currentPage = 0
    /**
     * Number of collections asked for per page.
     */
    var size = 10

    val TAG = "ShopFrag"

    override fun onStart() {
        super.onStart()

        // Refreshes the wishlist each time the fragment becomes visible. onStart runs after
        // onCreateView, so viewLifecycleOwner is already available here.
        updateWishlist()
    }

    override fun onResume() {
        super.onResume()

        // Both bottom bars are styled. Any exception from either call is swallowed so that the
        // rest of onResume still runs.
        try {
            BottomNavigationColor.setLightMode(
                requireActivity().findViewById(R.id.nav_view),
                requireActivity()
            )

            BottomNavigationColor.setLightMode(
                requireActivity().findViewById(R.id.nav_view_creator),
                requireActivity()
            )
        } catch (e: Exception) {

        }

        // Clears the open guards so sections, dials and sales react to taps again after the user
        // returns from a launched activity.
        saleOpened = false
        tileOpened = false
        dialOpened = false
        updateWishlist()

        // The header views belong to the host activity rather than this layout, so their text,
        // tint and visibility are applied again on every resume.
        setUpHeader()

        // Only restores the values when both were non-empty at creation. An empty value on either
        // one leaves the stored journey data untouched.
        if (oldUsername != "" && oldId != "") {
            sharedPreference.setJourneyData(
                requireContext(),
                "creator_username",
                oldUsername
            )
            sharedPreference.setJourneyData(
                requireContext(),
                "creator_id",
                oldId
            )
        }
    }

    /**
     * Loads the wishlist only when both token and userId are set. Each call registers a new
     * observer tied to the view lifecycle. When a response succeeds with a payload, it is handed
     * to hypdApp.setWishList.
     */
    private fun updateWishlist() {
        try {
            if (token != null && userId != null) {
                viewModel.getWishList(token!!, userId!!).observe(viewLifecycleOwner) {
                    if (it.success && it.payload != null) {
                        hypdApp!!.setWishList(it.payload!!)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while registering, for example reading viewLifecycleOwner when no view
            // exists, clears the map to null. The product-selection callback then passes
            // wishlisted=false.
            hypdApp?.wishListMap = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_shopping, container, false)
        // Must run before the shimmer calls and updateCollections below, which use the fields it
        // fills.
        bindViews(root)

        // Missing journey entries become empty strings, which makes the restore check in onResume
        // skip them.
        oldUsername = sharedPreference.getJourneyData(requireContext(), "creator_username") ?: ""

        oldId = sharedPreference.getJourneyData(requireContext(), "creator_id") ?: ""

        collectionShimmerLayout?.visibility = View.VISIBLE
        collectionShimmerLayout?.startShimmer()

        // Screen metrics in pixels and density drive the category item width and the sale pager
        // height below.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        // Creates a new instance for each view creation, so the wishlist map starts fresh until
        // updateWishlist fills it.
        hypdApp = HypdApp()
        // Fragment-scoped ViewModel. It replaces the field's default instance, so every request
        // from here on goes through it.
        viewModel = ViewModelProvider(this)[ShoppingViewModel::class.java]

        var categoryLvl1Adapter: CategoryLvl1Adapter? = null
        // On any failure to read preferences, both values become null, which is treated as logged
        // out.
        try {
            token = sharedPreference.getToken(requireContext())
            userId = sharedPreference.getUserID(requireContext())
        } catch (e: Exception) {
            token = null
            userId = null
        }

        // Called again here because token and userId were only just read. The earlier onStart call
        // happens later in the lifecycle, and the two calls each register their own observer.
        updateWishlist()

        // Set up category lvl 1 rv
        val lvl1Rv = root.findViewById<RecyclerView>(R.id.category_lvl1_rv)
        // Horizontal row of level-1 categories.
        lvl1Rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Item width is (widthPixels / density) / 7 * density, which equals widthPixels / 7, so
        // seven items fill the screen. For example, 1080 px at density 3 gives 360 dp / 7 ≈ 51.4
        // dp ≈ 154.3 px. With a null context the adapter stays null.
        categoryLvl1Adapter = this.context?.let {
            CategoryLvl1Adapter(
                it,
                arrayListOf(),
                this,
                ((displayMetrics.widthPixels / displayMetrics.density) / 7) * displayMetrics.density
            )
        }
        // Turned off so that vertical scrolling is handled by the outer NestedScrollView.
        lvl1Rv.isNestedScrollingEnabled = false
        lvl1Rv.adapter = categoryLvl1Adapter

        // Set up sale view pager
        val saleViewPager = root.findViewById<ViewPager2>(R.id.sale_view_pager)
        // The page width in pixels is (screen dp − 80) × density × 0.75. For example, 1080 px at
        // density 3 gives (360 − 80) × 3 × 0.75 = 630 px.
        val widthOfPage =
            (((displayMetrics.widthPixels / displayMetrics.density) - 80) * displayMetrics.density * 0.75)
        var layoutParams: ViewGroup.LayoutParams = saleViewPager.layoutParams
        // The pager is 20 dp taller than the page width. In the example above that is 630 + 60 =
        // 690 px.
        layoutParams.height = (widthOfPage + (20 * displayMetrics.density)).toInt()
        saleViewPager.layoutParams = layoutParams

        //Fetching sale
        try {
            salesShimmerLayout?.visibility = View.VISIBLE
            salesShimmerLayout?.startShimmer()

            // The sales request is sent even when token is null. The surrounding try only covers
            // registering the observer, because the lambda body runs later, outside it.
            viewModel.getSales(
                token
            ).observe(viewLifecycleOwner) {
                // Any response hides the shimmer, whether or not it carries sales.
                salesShimmerLayout?.visibility = View.GONE
                if (it.payload != null) {
                    // The payload is cast to ArrayList for the adapter, and this adapter replaces
                    // any earlier one on each emission.
                    saleViewPager.adapter = context?.let { context ->
                        SalesAdapter(
                            context, it.payload as ArrayList<GetSaleResponse.Payload>, this
                        )
                    }
                    if (it.payload != null && it.payload?.isNotEmpty()!!) {
                        // Turning off clipping lets the neighbouring pages show beside the current
                        // one.
                        saleViewPager.clipToPadding = false
                        saleViewPager.clipChildren = false
                        // Keeps up to three pages on each side created, so side pages are already
                        // drawn when they come into view.
                        saleViewPager.offscreenPageLimit = 3
                        // With three or more sales the pager starts on the second item, so one
                        // page sits on each side. For example, with 3 sales, index 1 is centred.
                        if (it.payload?.size!! > 2) {
                            saleViewPager.currentItem = 1
                        }
                        // Child 0 of a ViewPager2 is its internal RecyclerView, which is where the
                        // over-scroll effect is set.
                        saleViewPager.getChildAt(0).overScrollMode = View.OVER_SCROLL_ALWAYS

                        val compositePageTransformer = CompositePageTransformer()
                        compositePageTransformer.addTransformer(MarginPageTransformer(0))
                        // ratio is 1 at the centre and 0 one page away. For example, position 0
                        // gives scale 1 and translationY 0, position ±0.5 gives scale 0.925 and
                        // translationY −30 px, and position ±1 gives scale 0.85 and translationY
                        // −60 px.
                        compositePageTransformer.addTransformer { page, position ->
                            val ratio = 1 - abs(position)
                            page.layoutParams
                            page.scaleY = 0.85f + ratio * 0.15f
                            page.scaleX = 0.85f + ratio * 0.15f
                            page.translationY = ((ratio - 1) * 60)
                        }
                        saleViewPager.setPageTransformer(compositePageTransformer)
                    } else {
                        // A payload that is present but empty hides the pager.
                        saleViewPager.visibility = View.GONE
                    }
                } else {
                    saleViewPager.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Reached only if registering the request throws. The shimmer is hidden and stopped so
            // it does not keep animating.
            salesShimmerLayout?.visibility = View.GONE
            salesShimmerLayout?.stopShimmer()
        }

        // Fetching categories lvl 1
        try {
            categoryLvl1ShimmerLayout?.visibility = View.VISIBLE
            categoryLvl1ShimmerLayout?.startShimmer()

            // Each emission appends its payload to the adapter's dataSet, so rows are added to
            // what is already shown rather than replacing it.
            viewModel.getCategoryLvl1().observe(viewLifecycleOwner) {
                categoryLvl1ShimmerLayout?.visibility = View.GONE
                if (it.success && it.payload != null) {
                    categoryLvl1Adapter?.dataSet?.addAll(it.payload!!)
                    categoryLvl1Adapter?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            categoryLvl1ShimmerLayout?.visibility = View.GONE
            categoryLvl1ShimmerLayout?.stopShimmer()
        }

        // click listener for the search icon
        try {
            // The search button in the activity's header navigates to the search destination
            // through this fragment's NavController. Any failure is ignored.
            val headerView = requireActivity().findViewById<Header>(R.id.header)
            headerView?.findViewById<ImageButton>(R.id.imageButtonSearch)?.setOnClickListener {
                findNavController().navigate(R.id.navigation_search)
            }
        } catch (e: Exception) {
        }

        // Loads the first page and clears any sections left from a previous load.
        updateCollections(true)
        return root
    }

    /**
     * Caches the layout views that the later loads use and applies the header styling. A null root
     * leaves every field null.
     */
    private fun bindViews(root: View?) {
        mainLayout = root?.findViewById(R.id.main_linear_layout)
        categoryLvl1ShimmerLayout = root?.findViewById(R.id.category_lvl1_sl)
        salesShimmerLayout = root?.findViewById(R.id.sales_sl)
        collectionShimmerLayout = root?.findViewById(R.id.product_sl)
        scrollView = root?.findViewById(R.id.mNestedScrollView)
        setUpHeader()
    }

    /**
     * Shows the activity header with the app name, black text and icons, and the search icon.
     * Every failure is swallowed, since the header may not be present in the host activity.
     */
    private fun setUpHeader() {
        try {
            val headerTextView = activity?.findViewById<TextView>(R.id.textViewHeader)
            headerTextView?.visibility = View.VISIBLE
            headerTextView?.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.black
                )
            )
            headerTextView?.setText(R.string.app_name)

            // Set up header icons
            val headerView = activity?.findViewById<Header>(R.id.header)
            val searchIcon = headerView?.findViewById<ImageButton>(R.id.imageButtonSearch)
            headerView?.visibility = View.VISIBLE
            headerView?.findViewById<LinearLayout>(R.id.discover_layout)?.visibility = View.VISIBLE
            searchIcon?.imageTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.black)
            searchIcon?.setImageResource(R.drawable.ic_search_ecomm)
            searchIcon?.visibility = View.VISIBLE
            headerView?.findViewById<ImageButton>(R.id.imageButtonBag)?.imageTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.black)

            // Tapping the title animates this fragment's scroll view back to the top over 500 ms
            // through its scrollY property. After the view is destroyed the target lookup returns
            // null.
            headerTextView?.setOnClickListener {
                try {
                    val animator = ObjectAnimator.ofInt(
                        view?.findViewById<NestedScrollView>(R.id.mNestedScrollView),
                        "scrollY", 0
                    )
                    animator.duration = 500
                    animator.start()
                } catch (e: Exception) {

                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * With reset, paging restarts at page 0 and the sections already shown are removed. Each
     * response appends one section per payload item in order, by type, and types other than
     * product, dial, tile and bourbon add nothing.
     */
    private fun updateCollections(reset: Boolean) {
        try {
            if (reset) {
                currentPage = 0
                mainLayout?.removeAllViews()
            }

            // Set before the request so the scroll listener cannot start another page while this
            // one is pending. It is cleared in the observer whatever the response contains.
            loading = true
            viewModel.getCollections(
                token, currentPage, size
            ).observe(viewLifecycleOwner) {
                collectionShimmerLayout?.visibility = View.GONE
                loading = false

                if (it.success && it.payload != null) {
                    for (payload in it.payload!!) {
                        when (payload.type) {
                            "product" -> {
                                inflateProductCollection(mainLayout, payload)
                            }
                            "dial" -> {
                                inflateDialCollection(mainLayout, payload)
                            }
                            "tile" -> {
                                inflateTileCollection(mainLayout, payload)
                            }
                            "bourbon" -> {
                                inflateBourbonCollection(mainLayout, payload)
                            }
                        }
                    }
                    // Registered only after a successful page, and each call replaces any listener
                    // that was registered before.
                    attachScrollListener()
                }

                // An empty or missing page steps currentPage back, so the next bottom-reach asks
                // for the same page number again. For example, if page 3 is empty, currentPage
                // goes back to 2 and the next scroll requests 3 again. If a reset load comes back
                // empty, currentPage becomes −1 and the next request is for page 0.
                if (it.payload == null || it.payload!!.isEmpty()) {
                    currentPage -= 1
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun onDestroyView() {
        // Removed before the view is torn down, so the listener cannot fire against a destroyed
        // scroll view.
        detachScrollListener()
        super.onDestroyView()
    }

    /**
     * Removes the listener from the same observer it was added to, and only if that observer is
     * still alive, since a dead ViewTreeObserver throws on use. Both fields are cleared in every
     * case.
     */
    private fun detachScrollListener() {
        val observer = scrollTreeObserver
        val listener = scrollChangedListener
        if (observer != null && listener != null && observer.isAlive) {
            observer.removeOnScrollChangedListener(listener)
        }
        scrollTreeObserver = null
        scrollChangedListener = null
    }

    // Loads the next page of collections once the scroll view reaches its bottom
    private fun attachScrollListener() {
        // Detaching first keeps at most one scroll listener registered, however many pages have
        // loaded.
        detachScrollListener()
        val listener = ViewTreeObserver.OnScrollChangedListener {
            // canScrollVertically(1) is false once the view cannot move further down, meaning the
            // bottom is reached. Combined with !loading, this advances the page only when no
            // request is pending.
            if (!scrollView!!.canScrollVertically(1) && !loading) {
                currentPage += 1
                updateCollections(false)
            }
        }
        // The observer is saved so that detachScrollListener can remove the listener from this
        // exact instance later.
        scrollTreeObserver = scrollView!!.viewTreeObserver
        scrollTreeObserver!!.addOnScrollChangedListener(listener)
        scrollChangedListener = listener
    }

    /**
     * Adds a heading plus a two-column grid of sub-collection tiles with "view all" hidden. When
     * sub_collections is null or empty, the section is added with only its heading.
     */
    private fun inflateTileCollection(
        mainLayout: LinearLayout?,
        payload: GetCollectionsResponse.Payload
    ) {
        try {
            // Inflated with a null parent, so the section root's own layout attributes are not
            // applied and addView gives it default LinearLayout parameters.
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val newView = inflater.inflate(
                R.layout.layout_collection,
                null
            )
            val textViewHeading = newView.findViewById<TextView>(R.id.textViewHeading)
            textViewHeading.text = payload.title

            val childRecyclerView = newView.findViewById<RecyclerView>(R.id.recyclerviewChild)
            childRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            newView.findViewById<TextView>(R.id.textViewOptionViewAll).visibility = View.GONE

            if (!payload.sub_collections.isNullOrEmpty()) {
                val adapter = this.requireContext().let {
                    CollectionTileTypeAdapter(
                        it,
                        payload.sub_collections as ArrayList<GetCollectionsResponse.SubCollection>,
                        object : CollectionTileTypeAdapter.OnItemSelectedListener {
                            override fun onTileSelect(
                                subCollection: GetCollectionsResponse.SubCollection,
                                view: View
                            ) {
                                // The guard stays set after a launch until onResume clears it.
                                if (!tileOpened) {
                                    tileOpened = true
                                    val detailsIntent = Intent(
                                        activity,
                                        CategoryLevel3Activity::class.java
                                    )

                                    val bundle = Bundle()
                                    // Each sub-collection's catalog ids and featured ids are
                                    // passed in one bundle under "catalog_id" and "fid", together
                                    // with the section title as "name".
                                    bundle.putStringArrayList(
                                        "catalog_id",
                                        subCollection.catalog_ids as java.util.ArrayList<String>?
                                    )
                                    bundle.putStringArrayList(
                                        "fid",
                                        subCollection.featured_catalog_ids as java.util.ArrayList<String>?
                                    )
                                    detailsIntent.putExtra("collection_info", bundle)
                                    detailsIntent.putExtra("name", payload.title)
                                    detailsIntent.putExtra("page_type", "dial collection")
                                    // A shared-element transition from the tapped tile, using the
                                    // transition name "transition_L2_L3".
                                    val options = ActivityOptions.makeSceneTransitionAnimation(
                                        requireActivity(),
                                        view,
                                        "transition_L2_L3"
                                    )
                                    startActivity(detailsIntent, options.toBundle())
                                }
                            }
                        })
                }
                childRecyclerView.isNestedScrollingEnabled = false
                childRecyclerView.adapter = adapter
            }
            (mainLayout as ViewGroup).addView(newView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a two-column product grid from only the first sub-collection's catalog_info. If
     * sub_collections is null or empty, indexing throws before addView, the catch logs it, and the
     * section is skipped.
     */
    private fun inflateProductCollection(
        mainLayout: LinearLayout?,
        payload: GetCollectionsResponse.Payload
    ) {
        try {
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val newProductView = inflater.inflate(
                R.layout.layout_collection,
                null
            )
            var collectionProductTypeAdapter: CollectionsProductTypeAdapter? = null
            val textViewHeading = newProductView.findViewById<TextView>(R.id.textViewHeading)
            val lowInStock = newProductView.findViewById<TextView>(R.id.tv_low_in_stock)
            val outOfStock = newProductView.findViewById<TextView>(R.id.tv_out_of_stock)
            textViewHeading.text = payload.title

            // Debug log of the whole payload under the "product" tag.
            Log.d("product", "inflateProductCollection: $payload")

            val childRecyclerView = newProductView.findViewById<RecyclerView>(R.id.recyclerviewChild)
            childRecyclerView.layoutManager = GridLayoutManager(this.context, 2)
            val viewAll = newProductView.findViewById<TextView>(R.id.textViewOptionViewAll)

            // When catalog_info is null, the section is still added with its heading, but with no
            // adapter and no "view all" action.
            if (payload.sub_collections!![0].catalog_info != null) {

                // These checks read only the first product's inventory_status, and a match sets
                // the matching label to GONE.
                if (payload.sub_collections!![0].catalog_info!![0].inventory_status == "low_in_stock") {

                    lowInStock.visibility = View.GONE
                }

                if (payload.sub_collections!![0].catalog_info!![0].inventory_status == "out_of_stock") {

                    outOfStock.visibility = View.GONE
                }

                // With no context the adapter stays null and the grid shows nothing.
                if (this.context != null) {
                    collectionProductTypeAdapter = CollectionsProductTypeAdapter(
                        this.context!!,
                        payload.sub_collections!![0].catalog_info as ArrayList<GetCollectionsResponse.CatalogInfo>,
                        object : CollectionsProductTypeAdapter.OnSelectedListener {
                            // Opens product details with the product id, brand id and the whole
                            // wishlist map. "wishlisted" is true only when logged in, the map is
                            // non-null and non-empty, and it contains this id. For example, with a
                            // map of {a=true}, product a gets true and product b gets false.
                            override fun onProductSelection(
                                catalogInfo: GetCollectionsResponse.CatalogInfo,
                                view: View
                            ) {
                                val detailsIntent = Intent(activity, ProductDetailsActivity::class.java)
                                detailsIntent.putExtra("id", catalogInfo.id)
                                detailsIntent.putExtra("source", "product collection")
                                detailsIntent.putExtra("wishlistedItems", hypdApp?.wishListMap)
                                detailsIntent.putExtra("brandId", catalogInfo.brand_id)
                                Log.d("shopping", "onProductSelection: $token")

                                if(token!=null){
                                    if(hypdApp!!.wishListMap!=null && hypdApp!!.wishListMap!!.isNotEmpty()){
                                        detailsIntent.putExtra("wishlisted", hypdApp!!.wishListMap!!.containsKey(catalogInfo.id!!))
                                    }
                                    else{
                                        detailsIntent.putExtra("wishlisted", false)
                                    }
                                }
                                else{
                                    detailsIntent.putExtra("wishlisted", false)
                                }
                                startActivity(
                                    detailsIntent
                                )
                            }

                            // A logged-in user toggles based on whether the id is already in the
                            // map. The map entry and the heart icon change only after a successful
                            // response, so a failed call leaves both as they were. A logged-out
                            // user gets the login sheet.
                            override fun onWishListClicked(
                                catalogInfo: GetCollectionsResponse.CatalogInfo,
                                holder: CollectionsProductTypeAdapter.MyViewHolder
                            ) {
                                if (token != null) {
                                    if (hypdApp!!.wishListMap!!.containsKey(catalogInfo.id!!)) {
                                        viewModel.deleteFromWishList(
                                            token!!, AddToWishListRequest(
                                                catalogInfo.id!!,
                                                userId!!
                                            )
                                        ).observe(viewLifecycleOwner) {
                                            if (!it.success) return@observe
                                            hypdApp!!.wishListMap!!.remove(
                                                catalogInfo.id
                                            )
                                            holder.imageViewLike.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    context!!, R.drawable.ic_heart_border
                                                )
                                            )
                                            holder.imageViewLike.drawable.setTint(
                                                ContextCompat.getColor(
                                                    context!!, R.color.black
                                                )
                                            )
                                        }
                                    } else {
                                        // The creator id from journey data is sent as the wishlist
                                        // source, with type "creator_store". A missing id is sent
                                        // as an empty string.
                                        val source = sharedPreference.getJourneyData(
                                            requireContext(),
                                            "creator_id"
                                        )
                                        viewModel.addToWishListV2(
                                            token!!,
                                            AddToWishListRequestV2(
                                                userId!!,
                                                AddToWishListRequestV2.WishListCatalog(
                                                    catalogInfo.id!!,
                                                    AddToWishListRequestV2.Source(
                                                        source ?: "",
                                                        "creator_store"
                                                    )
                                                )
                                            )
                                        ).observe(
                                            viewLifecycleOwner
                                        ) {
                                            if (!it.success) return@observe
                                            // Recording the id as true makes the next tap take the
                                            // delete branch.
                                            hypdApp!!.wishListMap!![catalogInfo.id!!] = true
                                            holder.imageViewLike.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    context!!,
                                                    R.drawable.ic_heart_filled
                                                )
                                            )
                                        }
                                    }
                                } else {
                                    displayLoginBottomSheet()
                                }

                            }

                        },
                        hypdApp!!.wishListMap
                    )
                }


                childRecyclerView.isNestedScrollingEnabled = false
                childRecyclerView.adapter = collectionProductTypeAdapter

                // "View all" opens the level-3 list for the first sub-collection's ids, with the
                // heading as the shared element.
                viewAll.setOnClickListener {
                    val detailsIntent =
                        Intent(activity, CategoryLevel3Activity::class.java)
                    val bundle = Bundle()
                    bundle.putStringArrayList(
                        "catalog_id",
                        payload.sub_collections!![0].catalog_ids as java.util.ArrayList<String>?
                    )
                    bundle.putStringArrayList(
                        "fid",
                        payload.sub_collections!![0].featured_catalog_ids as java.util.ArrayList<String>?
                    )
                    detailsIntent.putExtra("collection_info", bundle)
                    detailsIntent.putExtra("name", payload.title)
                    detailsIntent.putExtra("page_type", "product collection")
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                        requireActivity(),
                        textViewHeading,
                        "transition_L2_L3"
                    )
                    startActivity(detailsIntent, options.toBundle())
                }
            }

            (mainLayout as ViewGroup).addView(newProductView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a heading plus a horizontal list of dial items. The adapter is built whenever
     * sub_collections is non-null, even if it is empty. A tap opens the level-3 list once, until
     * onResume clears dialOpened.
     */
    private fun inflateDialCollection(
        mainLayout: LinearLayout?,
        payload: GetCollectionsResponse.Payload
    ) {
        try {
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val newDialView = inflater.inflate(
                R.layout.layout_collection,
                null
            )
            var collectionsDialTypeAdapter: CollectionsDialTypeAdapter? = null
            val textViewHeading = newDialView.findViewById<TextView>(R.id.textViewHeading)
            textViewHeading.text = payload.title

            val childRecyclerView = newDialView.findViewById<RecyclerView>(R.id.recyclerviewChild)
            childRecyclerView.layoutManager = LinearLayoutManager(
                this.context,
                RecyclerView.HORIZONTAL, false
            )
            // These sections navigate only through item taps, so "view all" is hidden.
            newDialView.findViewById<TextView>(R.id.textViewOptionViewAll).visibility = View.GONE

            if (payload.sub_collections != null) {
                if (this.context != null) {
                    collectionsDialTypeAdapter = CollectionsDialTypeAdapter(
                        this.context!!,
                        payload.sub_collections as ArrayList<GetCollectionsResponse.SubCollection>,
                        object : CollectionsDialTypeAdapter.OnBrandSelectedListener {
                            override fun onBrandSelect(
                                subCollection: GetCollectionsResponse.SubCollection,
                                view: View
                            ) {
                                // Taps are ignored after the first one until onResume resets the
                                // flag.
                                if (!dialOpened) {
                                    dialOpened = true
                                    val detailsIntent = Intent(
                                        activity,
                                        CategoryLevel3Activity::class.java
                                    )

                                    val bundle = Bundle()
                                    bundle.putStringArrayList(
                                        "catalog_id",
                                        subCollection.catalog_ids as java.util.ArrayList<String>?
                                    )
                                    bundle.putStringArrayList(
                                        "fid",
                                        subCollection.featured_catalog_ids as java.util.ArrayList<String>?
                                    )
                                    detailsIntent.putExtra("collection_info", bundle)
                                    detailsIntent.putExtra("name", payload.title)
                                    detailsIntent.putExtra("page_type", "dial collection")
                                    val options = ActivityOptions.makeSceneTransitionAnimation(
                                        requireActivity(),
                                        view,
                                        "transition_L2_L3"
                                    )
                                    startActivity(detailsIntent, options.toBundle())
                                }
                            }

                        }
                    )
                }


                childRecyclerView.isNestedScrollingEnabled = false
                childRecyclerView.adapter = collectionsDialTypeAdapter
            }

            (mainLayout as ViewGroup).addView(newDialView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a heading plus a horizontal list of bourbon items. Unlike tiles and dials, taps here
     * have no open guard, so each tap launches the level-3 list.
     */
    private fun inflateBourbonCollection(
        mainLayout: LinearLayout?,
        payload: GetCollectionsResponse.Payload
    ) {
        try {
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val newBourbonView = inflater.inflate(R.layout.layout_collection, null)

            var collectionBourbonAdapter: CollectionBourbonAdapter? = null

            val textViewHeading = newBourbonView.findViewById<TextView>(R.id.textViewHeading)
            textViewHeading.text = payload.title

            val childRecyclerView = newBourbonView.findViewById<RecyclerView>(R.id.recyclerviewChild)
            childRecyclerView.layoutManager = LinearLayoutManager(
                this.context,
                RecyclerView.HORIZONTAL, false
            )
            newBourbonView.findViewById<TextView>(R.id.textViewOptionViewAll).visibility = View.GONE

            if (payload.sub_collections != null) {
                if (this.context != null) {
                    collectionBourbonAdapter = CollectionBourbonAdapter(
                        this.context!!,
                        payload.sub_collections as ArrayList<GetCollectionsResponse.SubCollection>,
                        object : CollectionBourbonAdapter.OnBourbonSelectedListener {
                            override fun onBourbonClicked(
                                subCollection: GetCollectionsResponse.SubCollection,
                                view: View
                            ) {
                                val detailsIntent = Intent(
                                    activity,
                                    CategoryLevel3Activity::class.java
                                )

                                val bundle = Bundle()
                                bundle.putStringArrayList(
                                    "catalog_id",
                                    subCollection.catalog_ids as java.util.ArrayList<String>?
                                )
                                bundle.putStringArrayList(
                                    "fid",
                                    subCollection.featured_catalog_ids as java.util.ArrayList<String>?
                                )
                                detailsIntent.putExtra("collection_info", bundle)
                                detailsIntent.putExtra("name", payload.title)
                                // This page type identifies the launch source to the level-3
                                // screen, together with the section title.
                                detailsIntent.putExtra("page_type", "bourbon collection")
                                val options = ActivityOptions.makeSceneTransitionAnimation(
                                    requireActivity(),
                                    view,
                                    "transition_L2_L3"
                                )
                                startActivity(detailsIntent, options.toBundle())
                            }

                        }
                    )
                }


                childRecyclerView.isNestedScrollingEnabled = false
                childRecyclerView.adapter = collectionBourbonAdapter
            }

            (mainLayout as ViewGroup).addView(newBourbonView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the level-2 category screen with the level-1 id and name, animating from the tapped
     * view with "transition_L1_L2". Any failure is logged.
     */
    override fun onCategorySelection(payload: GetCategoryLvl1Response.Payload, view: View) {
        try {
            val detailsIntent = Intent(requireContext(), CategoryLevel2Activity::class.java)
            detailsIntent.putExtra("lvl1_id", payload.id)
            detailsIntent.putExtra("lvl1_name", payload.name)
            val options = ActivityOptions.makeSceneTransitionAnimation(
                requireActivity(),
                view,
                "transition_L1_L2"
            )
            startActivity(detailsIntent, options.toBundle())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the sale's level-3 list with its id and name. If the animated launch throws, the same
     * intent is started without a transition and a toast is shown. The flag stays true on both
     * paths until onResume.
     */
    override fun onSaleClicked(payload: GetSaleResponse.Payload, view: View) {
        if (!this.saleOpened) {
            try {
                this.saleOpened = true
                val intent = Intent(requireContext(), CategoryLevel3Activity::class.java)
                intent.putExtra("sale_id", payload.id)
                intent.putExtra("name", payload.name)
                intent.putExtra("page_type", "sale_page")
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    requireActivity(),
                    view,
                    "transition_L2_L3"
                ).toBundle())
            } catch (e: Exception) {
                this.saleOpened = true
                Toast.makeText(requireContext(), "Here", Toast.LENGTH_SHORT).show()
                val intent = Intent(requireContext(), CategoryLevel3Activity::class.java)
                intent.putExtra("sale_id", payload.id)
                intent.putExtra("name", payload.name)
                intent.putExtra("page_type", "sale_page")
                startActivity(intent)
            }
        }
    }

    /**
     * Reuses the bottomsheet_quit layout with new texts to ask the user to log in. Cancel only
     * dismisses the sheet. Any inflate or show failure is swallowed.
     */
    private fun displayLoginBottomSheet() {
        try {
            val bottomSheetView = LayoutInflater.from(requireContext())
                .inflate(
                    R.layout.bottomsheet_quit,
                    null
                )
            val bottomSheetDialog =
                BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            bottomSheetDialog.setContentView(bottomSheetView)

            val titleTV = bottomSheetView.findViewById<TextView>(R.id.title_tv)
            val noTV = bottomSheetView.findViewById<TextView>(R.id.no_tv)
            val yesTV = bottomSheetView.findViewById<TextView>(R.id.yes_tv)


            titleTV.text =
                "You need to be logged in to use this feature."
            noTV.text = "Cancel"
            yesTV.text = "I want to login"

            noTV.setOnClickListener {
                bottomSheetDialog.dismiss()
            }
            yesTV.setOnClickListener {
                bottomSheetDialog.dismiss()
                startActivity(
                    Intent(
                        activity,
                        SignUpSignInActivity::class.java
                    )
                )
                // Finishing the host activity after starting sign-in removes it from the back
                // stack.
                activity?.finish()
            }

            bottomSheetDialog.show()
        } catch (e: Exception) {

        }
    }
}
