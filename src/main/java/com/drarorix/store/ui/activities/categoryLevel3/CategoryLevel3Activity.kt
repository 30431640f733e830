/*
 * Shows a product grid for one of three sources picked from the launching intent: a category id,
 * which also gets a sub-category strip, sorting and a brand filter; a bundle of catalog ids; or a
 * sale id. Each source has a loader that appends results to its adapter and then installs a scroll
 * listener, which calls the loader again when the grid can no longer scroll down. The shared
 * `loading` flag stops a new request while one is pending, and `currentPage` or `currentIndex`
 * holds the paging position. The wishlist is fetched on create, start and resume and pushed into
 * whichever adapters exist, while heart taps add or delete through the view model and redraw only
 * the tapped item. Product taps open ProductDetailsActivity with the wishlist map and a wishlisted
 * flag.
 */
package com.drarorix.store.ui.activities.categoryLevel3

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCategoryLevel3Response
import com.drarorix.store.model.GetProductByCategoryIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.ui.activities.categoryLevel3.adapters.CategoryLevel3ProductAdapter
import com.drarorix.store.ui.activities.categoryLevel3.adapters.CategoryLvl3Adapter
import com.drarorix.store.ui.activities.categoryLevel3.adapters.FilterBrandAdapter
import com.drarorix.store.ui.activities.categoryLevel3.adapters.GetCatalogByIdAdapter
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.HeaderUtil
import com.drarorix.store.util.sharedPreference
import io.sentry.Sentry

/**
 * The three adapters call back into this activity through these listener interfaces, for category
 * taps, product taps and heart taps.
 */
class CategoryLevel3Activity : AppCompatActivity(), CategoryLvl3Adapter.OnCategorySelectedListener,
    CategoryLevel3ProductAdapter.OnProductSelectedListener,
    GetCatalogByIdAdapter.OnProductSelectedListener {
    private var level1Name: String? = null
    private var level2Name: String? = null
    private var categoryRv: RecyclerView? = null
    private var productRv: RecyclerView? = null
    /**
     * Created only in the category-id branch of onCreate, so it is null for collection and sale
     * screens.
     */
    var productAdapter: CategoryLevel3ProductAdapter? = null
    /**
     * Created only in the bundle and sale branches of onCreate.
     */
    var catalogByIdAdapter: GetCatalogByIdAdapter? = null
    /**
     * Replaced in onCreate by the instance from ViewModelProvider, which is the one every request
     * goes through.
     */
    var viewModel: CategoryLevel3ViewModel = CategoryLevel3ViewModel()
    private var categoryAdapter: CategoryLvl3Adapter? = null
    private var filterDialog: BottomSheetDialog? = null
    private var sortDialog: BottomSheetDialog? = null
    private var categoryId: String? = null
    private var level1Id: String? = null
    private var level2Id: String? = null
    /**
     * Page number for category and sale paging. Each loader resets it to 0 when clearing, and the
     * scroll listeners increment it before requesting the next page.
     */
    private var currentPage = 0
    /**
     * Offset into catalogIds of the next batch to request, or -1 once the last batch has been
     * requested.
     */
    private var currentIndex = 0
    var userId: String? = null
    var token: String? = null
    /**
     * Sort sent with category requests: null until a sort option is picked, then -1 for high to
     * low, 1 for low to high and 0 after clearing.
     */
    private var sort: Int? = null
    /**
     * Brands picked in the filter sheet. Null means no brand filter is sent.
     */
    private var brandList: ArrayList<String>? = null
    private var filterTv: TextView? = null
    private var sortTv: TextView? = null
    private var filterSortLayout: LinearLayout? = null
    private var shimmerFrameLayout: ShimmerFrameLayout? = null
    private var textViewNoProductMessage: TextView? = null
    /**
     * Product id to wishlist entry, replaced wholesale by each updateWishList result and passed to
     * ProductDetailsActivity.
     */
    var wishListMap = HashMap<String, GetWishListV2Response.Payload>()
    private lateinit var headerUtil: HeaderUtil
    /**
     * Catalog ids from the "collection_info" bundle, requested 20 at a time.
     */
    private var catalogIds: ArrayList<String>? = null
    /**
     * Extra "fid" values from the same bundle, added only to the first catalog request.
     */
    private var fIds: ArrayList<String>? = null
    /**
     * Sent as the "source" extra when a catalog or sale item is opened.
     */
    private var pageType: String? = null
    private var saleId: String? = null
    private var cartQuantityTv: TextView? = null
    /**
     * True from the moment a page request starts until its result arrives. The scroll listeners
     * request nothing while it is true.
     */
    private var loading: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set up before super.onCreate and setContentView so the shared transition applies to this
        // window.
        AnimationUtil.initEnterExitTransition(this, window, "transition_L2_L3")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_level_3)
        level1Name = intent.getStringExtra("level1_name")
        level2Name = intent.getStringExtra("name")
        // Views must be bound before initToolbar and the branches below, which use the fields
        // filled here.
        bindViews()
        initToolbar()
        viewModel = ViewModelProvider(this)[CategoryLevel3ViewModel::class.java]
        // Token and user id come from the same preferences file. A missing token makes heart taps
        // open the login sheet and sets wishlisted to false.
        token = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).getString(
            "token",
            null
        )
        userId = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).getString(
            "user_id",
            null
        )
        val id = intent.getStringExtra("id")
        val bundle = intent.getBundleExtra("collection_info")
        saleId = intent.getStringExtra("sale_id")
        pageType = intent.getStringExtra("page_type")
        Log.d("Sale","onCreate: $saleId")
        // LiveData delivers only to a started observer, so this result lands after the adapters
        // created below are assigned and can be filled.
        updateWishList()
        categoryAdapter =
            CategoryLvl3Adapter(this, ArrayList<GetCategoryLevel3Response.Payload>(), this)
        categoryRv?.adapter = categoryAdapter
        // The id extra takes priority over the collection bundle, and the bundle takes priority
        // over the sale id, so at most one source loads.
        if (id != null) {
            categoryId = id
            productAdapter = CategoryLevel3ProductAdapter(
                this,
                ArrayList<GetProductByCategoryIdResponse.Data>(),
                this
            )
            productRv?.adapter = productAdapter
            level1Id = intent.getStringExtra("lvl1_id")
            level2Id = categoryId
            // Sub-categories of the given id. For example, a payload [A, B] becomes [All, A, B],
            // where "All" carries the parent id, so tapping it reloads the whole category.
            viewModel.getCategoryLevel3(id).observe(this, Observer {
                if (it.payload != null) {
                    categoryAdapter?.dataSet!!.addAll(it.payload!!)
                    categoryAdapter?.dataSet!!.add(
                        0,
                        GetCategoryLevel3Response.Payload(id, "All")
                    )
                    categoryAdapter?.notifyDataSetChanged()
                }
            })
            // Both flags are true so the list is cleared and the brand filter sheet is built from
            // the first response.
            getProductsByCategoryid(id, true, true)
        } else if (bundle != null) {
            // Collections have no sort or brand filter, so that bar is hidden. Only the shimmer
            // shows until the first batch arrives.
            filterSortLayout?.visibility = View.GONE
            catalogByIdAdapter = GetCatalogByIdAdapter(
                this,
                ArrayList<GetCatalogByIdsResponse.Payload>(),
                this,
                null,
                0,
                userId = userId ?: ""
            )
            productRv?.adapter = catalogByIdAdapter
            shimmerFrameLayout?.visibility = View.VISIBLE
            shimmerFrameLayout?.startShimmer()
            catalogIds = bundle.getStringArrayList("catalog_id")
            fIds = bundle.getStringArrayList("fid")
            // The first catalog request is posted 500 ms later on the main thread and clears the
            // list before loading.
            Handler(Looper.getMainLooper()).postDelayed({
                getCatalogById(true)
            }, 500)
        }else if (saleId != null) {
            // Sale lists also hide the filter and sort bar. getSaleItems shows the shimmer itself.
            filterSortLayout?.visibility = View.GONE
            catalogByIdAdapter = GetCatalogByIdAdapter(
                this,
                ArrayList<GetCatalogByIdsResponse.Payload>(),
                this,
                null,
                0,
                userId = userId ?: ""
            )
            productRv?.adapter = catalogByIdAdapter
            Handler(Looper.getMainLooper()).postDelayed({
                getSaleItems(saleId!!, true)
            }, 500)
        }
    }

    /**
     * Loads the next batch of catalog ids, appending to the adapter, or starts over from index 0
     * when clearFirst is true. Any exception is printed and swallowed.
     */
    private fun getCatalogById(clearFirst: Boolean) {
        try {
            if (clearFirst) {
                currentIndex = 0
                catalogByIdAdapter?.dataSet?.clear()
                catalogByIdAdapter?.notifyDataSetChanged()
            }
            // -1 marks that every id has been requested, so no further request is made.
            if (currentIndex != -1 && currentIndex <= catalogIds!!.size) {
                // Each parameter is appended with a trailing "&", so the finished query ends in
                // "&".
                var query = "v2/app/catalog/basic?"
                // Filter ids go only with the first batch, while currentIndex is still 0.
                if (!fIds.isNullOrEmpty() && currentIndex == 0) {
                    val fIdList = fIds!!.toList()
                    for (index in fIdList.indices) {
                        query += "fid=${fIdList[index]}&"
                    }
                }
                if (!catalogIds.isNullOrEmpty()) {
                    var catalogIdsList = catalogIds!!.toList()
                    // Catalog ids are requested in batches of 20
                    if (catalogIdsList.size - currentIndex >= 20) {
                        for (index in currentIndex until (currentIndex + 20)) {
                            query += "id=${catalogIdsList[index]}&"
                        }
                        currentIndex += 20
                    } else {
                        for (index in currentIndex..catalogIdsList.lastIndex) {
                            query += "id=${catalogIdsList[index]}&"
                        }
                        currentIndex = -1
                    }
                }
                loading = true
                // Each call observes a new LiveData. `loading` stays true until this batch's
                // result arrives.
                viewModel.getCatalogByIds(query)
                    .observe(this) {
                        loading = false
                        // The shimmer is hidden whether the request succeeded or not.
                        shimmerFrameLayout?.visibility = View.GONE
                        if (it.success && it.payload != null) {
                            catalogByIdAdapter!!.dataSet.addAll(it.payload)
                            catalogByIdAdapter!!.notifyDataSetChanged()
                            textViewNoProductMessage?.visibility = View.GONE
                            Log.d("Collection","getCatalogById: ${catalogByIdAdapter!!.dataSet.size}")
                            // Re-armed after every successful batch.
                            // setCollectionRecyclerViewListener first removes the old listener, so
                            // only one listener is ever attached.
                            setCollectionRecyclerViewListener()
                        } else {
                            // The no-products message appears only if nothing at all has loaded,
                            // not when a later batch fails.
                            if (catalogByIdAdapter!!.dataSet.isEmpty())
                                textViewNoProductMessage?.visibility = View.VISIBLE
                        }
                    }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setCollectionRecyclerViewListener() {
        // Removing existing listeners keeps exactly one paging listener attached, replacing any
        // set by another loader.
        productRv?.clearOnScrollListeners()
        productRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                // With 20 ids and currentIndex 20, the check 20 <= 19 fails and paging stops. A
                // currentIndex of -1 passes this check, but getCatalogById then does nothing
                // because of its own -1 test.
                if (loading == false && currentIndex <= catalogIds!!.size - 1) {
                    // canScrollVertically(1) is false only when the grid is at its bottom edge.
                    if (!recyclerView.canScrollVertically(1)) {
                        getCatalogById(false)
                    }
                }
            }
        })
    }

    private fun initToolbar() {
        val appBarLayout: AppBarLayout = findViewById(R.id.collapsing_toolbar_layout)
        val collapsingToolbarLayout =
            appBarLayout.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        val toolbar = appBarLayout.findViewById<Toolbar>(R.id.toolbar)
        // The title comes from the same "name" extra that fills level2Name.
        toolbar.title = intent.getStringExtra("name")
        Log.d("Sale", "initToolbar: ${intent.getStringExtra("name")}")
        // If a font fails to load, the error goes to Sentry and the toolbar keeps its default
        // fonts.
        try {
            val boldTypeface: Typeface? = ResourcesCompat.getFont(this, R.font.gilroy_bold)
            val regularTypeface: Typeface? = ResourcesCompat.getFont(this, R.font.gilroy_medium)
            collapsingToolbarLayout.setCollapsedTitleTypeface(boldTypeface)
            collapsingToolbarLayout.setExpandedTitleTypeface(regularTypeface)
        } catch (e: Exception) {
            Sentry.captureException(e)
        }

        // headerUtil is lateinit. The heart handlers call displayLoginBottomSheet on it, which
        // relies on this line having run in onCreate.
        headerUtil = HeaderUtil(appBarLayout, this, this, this)
        headerUtil.init()
    }

    private fun bindViews() {
        filterSortLayout = findViewById(R.id.linearFilterSortOption)
        filterTv = findViewById(R.id.filter_tv)
        sortTv = findViewById(R.id.sort_tv)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)
        textViewNoProductMessage = findViewById(R.id.textViewNoProductMessage)
        // Hidden until a load finishes with an empty list.
        textViewNoProductMessage?.visibility = View.GONE
        // Sub-categories scroll horizontally, and products use a two-column grid.
        categoryRv = findViewById<RecyclerView>(R.id.recyclerViewCategory)?.apply {
            layoutManager = LinearLayoutManager(this@CategoryLevel3Activity, RecyclerView.HORIZONTAL, false)
        }
        productRv = findViewById<RecyclerView>(R.id.recyclerViewProducts)?.apply {
            layoutManager = GridLayoutManager(this@CategoryLevel3Activity, 2)
        }
    }

    /**
     * Appends the current page of sale items, or resets to page 0 and empties the list first when
     * clearFirst is true.
     */
    private fun getSaleItems(saleId: String,clearFirst: Boolean){
        if (clearFirst) {
            currentPage = 0
            catalogByIdAdapter!!.dataSet.clear()
            catalogByIdAdapter!!.notifyDataSetChanged()
        }
        loading = true
        shimmerFrameLayout?.visibility = View.VISIBLE
        shimmerFrameLayout?.startShimmer()
        viewModel.getSaleItems(currentPage, saleId).observe(this,
            Observer {
                loading = false
                shimmerFrameLayout?.visibility = View.GONE
                if(it.payload != null){
                    catalogByIdAdapter!!.dataSet.addAll(it.payload)
                    // Only the new rows are announced. For example, 10 existing plus 10 new gives
                    // a start of 20 − 10 = 10 and a count of 10.
                    catalogByIdAdapter!!.notifyItemRangeInserted(catalogByIdAdapter!!.dataSet.size - it.payload.size, it.payload.size)
                    textViewNoProductMessage?.visibility = View.GONE
                    // The listener is re-armed after each page, so the next bottom-edge scroll
                    // fetches the following page.
                    setSaleRecyclerViewListener(saleId)
                }else{
                    if (catalogByIdAdapter!!.dataSet.isEmpty())
                        textViewNoProductMessage?.visibility = View.VISIBLE
                }
            })
    }

    private fun setSaleRecyclerViewListener(id: String){
        productRv?.clearOnScrollListeners()
        productRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // onScrolled fires many times per gesture. The `loading` check lets only one page
                // request start until its result arrives.
                if (loading == false) {
                    if (!recyclerView.canScrollVertically(1)) {
                        // The page is advanced before the request, so getSaleItems(id, false) asks
                        // for the next page.
                        currentPage++
                        getSaleItems(id,false)
                    }
                }
            }
        })
    }

    /**
     * Loads a category page with the current sort and brand filter. clearFirst restarts from page
     * 0, and firstTime rebuilds the brand filter sheet.
     */
    private fun getProductsByCategoryid(id: String, clearFirst: Boolean, firstTime: Boolean) {
        if (clearFirst) {
            currentPage = 0
            // The recycled views and the data set are both cleared before page 0 is requested.
            productRv?.removeAllViews()
            productAdapter!!.dataSet.clear()
            productAdapter!!.notifyDataSetChanged()
        }
        loading = true
        shimmerFrameLayout?.visibility = View.VISIBLE
        shimmerFrameLayout?.startShimmer()
        viewModel.getProductsByCategoryId(id, sort, currentPage, brandList)
            .observe(this, Observer {
                shimmerFrameLayout?.visibility = View.GONE
                it.payload?.let {
                    if (it.data != null) {
                        // `loading` is reset only when data arrives. If the payload or its data is
                        // null, the flag stays true and the scroll listener requests nothing more.
                        loading = false
                        productAdapter!!.dataSet.addAll(it.data)
                        productAdapter!!.notifyItemRangeInserted(productAdapter!!.dataSet.size - it.data.size, it.data.size)
                        textViewNoProductMessage?.visibility = View.GONE
                        setProductRecyclerViewListener()
                        // The sort sheet is rebuilt on every page that has data, replacing the
                        // previous dialog.
                        initSortBottomSheet()
                        if (it.brand_filter != null) {
                            filterSortLayout?.visibility = View.VISIBLE
                            // Apply from the filter sheet passes false, so the existing sheet and
                            // its selections stay. First loads, category changes and Clear All
                            // pass true and rebuild it from this response.
                            if (firstTime) {
                                initFilterBottomSheet(it.brand_filter)
                            }
                        } else {
                            filterSortLayout?.visibility = View.GONE
                        }
                    }
                }
                // Judged on the whole list rather than this page, so a later empty page does not
                // show the message.
                if (productAdapter!!.dataSet.isNullOrEmpty()) {
                    textViewNoProductMessage?.visibility = View.VISIBLE
                } else {
                    textViewNoProductMessage?.visibility = View.GONE
                }
            })
    }

    private fun setProductRecyclerViewListener() {
        productRv?.clearOnScrollListeners()
        productRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (loading == false) {
                    if (!recyclerView.canScrollVertically(1)) {
                        currentPage++
                        getProductsByCategoryid(categoryId!!, false, false)
                    }
                }
            }
        })
    }

    /**
     * Switching sub-category clears the brand filter and sets sort to 0, then reloads from page 0
     * and rebuilds the filter sheet.
     */
    override fun onCategorySelection(payload: GetCategoryLevel3Response.Payload) {
        textViewNoProductMessage?.visibility = View.GONE
        categoryId = payload.id
        currentPage = 0
        sort = 0
        brandList = null
        getProductsByCategoryid(payload.id, true, true)
    }

    /**
     * The wishlisted flag is true only when a token exists and the product id is a key in
     * wishListMap. Otherwise it is false.
     */
    override fun onProductsSelected(payload: GetProductByCategoryIdResponse.Data) {
        val i = Intent(this, ProductDetailsActivity::class.java)
        i.putExtra("id", payload.id)
        i.putExtra("wishlistedItems", wishListMap)
        i.putExtra("source", "category level 3")
        if (token != null) {
            if (wishListMap.isNotEmpty()) {
                i.putExtra("wishlisted", wishListMap.containsKey(payload.id))
            } else {
                i.putExtra("wishlisted", false)
            }
        } else {
            i.putExtra("wishlisted", false)
        }
        i.putExtra("brandId", payload.brand_id)
        startActivity(i)
    }

    /**
     * Without a token the login sheet opens. If the adapter has no wishlist map, the item is
     * added. Otherwise it is deleted when present and added when absent.
     */
    override fun onWishListClicked(
        payload: GetProductByCategoryIdResponse.Data,
        holder: CategoryLevel3ProductAdapter.MyViewHolder
    ) {
        if (token != null) {
            if (productAdapter!!.wishListMap != null) {
                if (productAdapter!!.wishListMap!!.containsKey(payload.id)) {
                    // On delete, only this holder's icon changes, to the outlined heart tinted
                    // black. The maps change only when updateWishList runs again.
                    viewModel.deleteFromWishList(
                        token!!,
                        AddToWishListRequest(payload.id, userId!!)
                    )
                        .observe(this, Observer {
                            holder.imageViewLike.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_heart_border
                                )
                            )
                            holder.imageViewLike.drawable.setTint(
                                ContextCompat.getColor(
                                    this,
                                    R.color.black
                                )
                            )
                        })
                } else {
                    // The wishlist source is the journey's "creator_id" with type "creator_store".
                    // Without a stored creator_id the id is sent as "".
                    viewModel.addToWishListV2(
                        token!!, AddToWishListRequestV2(
                            userId!!, AddToWishListRequestV2.WishListCatalog(
                                payload.id, AddToWishListRequestV2.Source(
                                    sharedPreference.getJourneyData(
                                        this,
                                        "creator_id"
                                    ) ?: "", "creator_store"
                                )
                            )
                        )
                    )
                        .observe(this, Observer {
                            holder.imageViewLike.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_heart_filled
                                )
                            )
                        })
                }
            } else {
                // When the adapter's map is null, the tap is always treated as an add.
                viewModel.addToWishListV2(
                    token!!, AddToWishListRequestV2(
                        userId!!, AddToWishListRequestV2.WishListCatalog(
                            payload.id, AddToWishListRequestV2.Source(
                                sharedPreference.getJourneyData(
                                    this,
                                    "creator_id"
                                ) ?: "", "creator_store"
                            )
                        )
                    )
                )
                    .observe(this, Observer {
                        holder.imageViewLike.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_heart_filled
                            )
                        )
                    })
            }
        } else {
            headerUtil.displayLoginBottomSheet()
        }
    }

    /**
     * Fetches the wishlist and, on success, replaces wishListMap and both adapters' maps, then
     * redraws the adapters. An exception only sends its message, if there is one, to Sentry.
     */
    private fun updateWishList() {
        try {
            if (userId != null || token != null) {
                viewModel.getWishListV2(token!!, userId!!).observe(this,
                    Observer {
                        if (it.success && it.payload != null) {
                            Log.d("Category3", "get wishlist payload : ${it.payload}")
                            // The payload is used as the map itself, so the activity and the
                            // adapters share one instance.
                            wishListMap = it.payload
                            productAdapter?.wishListMap = it.payload
                            productAdapter?.notifyDataSetChanged()
                            if (catalogByIdAdapter != null) {
                                catalogByIdAdapter?.wishListMap = it.payload
                                catalogByIdAdapter?.notifyDataSetChanged()
                            }

                        }
                    })

            }
        } catch (e: Exception) {
            val message = e.message
            if (message != null)
                Sentry.captureMessage(message)
        }

    }

    /**
     * Opens a catalog or sale item the same way as a category product, but with pageType as the
     * source.
     */
    override fun onProductsSelected(payload: GetCatalogByIdsResponse.Payload) {
        // A missing page type is sent as the literal string "null".
        if (pageType ==null){
            pageType = "null"
        }
        val i = Intent(this, ProductDetailsActivity::class.java)
        i.putExtra("id", payload.id)
        i.putExtra("wishlistedItems", wishListMap)
        i.putExtra("source",pageType)
        i.putExtra("brandId",payload.brand_id)
        if (token != null) {
            if (wishListMap.isNotEmpty()) {
                i.putExtra("wishlisted", wishListMap.containsKey(payload.id))
            } else {
                i.putExtra("wishlisted", false)
            }
        } else {
            i.putExtra("wishlisted", false)
        }
        i.putExtra("brandId",payload.brand_id)
        startActivity(i)
    }

    /**
     * Same add and delete flow as onWishListClicked, but it decides using the catalog adapter's
     * map and redraws only this holder.
     */
    override fun onCatalogWishListClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: GetCatalogByIdAdapter.MyViewHolder, position: Int
    ) {
        if (this.token != null) {
            // With no map on the catalog adapter, the tap is treated as an add.
            if (catalogByIdAdapter?.wishListMap != null) {
                if (catalogByIdAdapter!!.wishListMap!!.containsKey(payload.id)) {
                    viewModel.deleteFromWishList(
                        token!!,
                        AddToWishListRequest(payload.id, userId!!)
                    )
                        .observe(this, Observer {
                            holder.imageViewLike.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_heart_border
                                )
                            )
                            holder.imageViewLike.drawable.setTint(
                                ContextCompat.getColor(
                                    this,
                                    R.color.black
                                )
                            )
                        })
                } else {
                    viewModel.addToWishListV2(
                        token!!, AddToWishListRequestV2(
                            userId!!, AddToWishListRequestV2.WishListCatalog(
                                payload.id, AddToWishListRequestV2.Source(
                                    sharedPreference.getJourneyData(
                                        this,
                                        "creator_id"
                                    ) ?: "", "creator_store"
                                )
                            )
                        )
                    ).observe(this, Observer {
                            holder.imageViewLike.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_heart_filled
                                )
                            )
                        })
                }
            } else {
                viewModel.addToWishListV2(
                    token!!, AddToWishListRequestV2(
                        userId!!, AddToWishListRequestV2.WishListCatalog(
                            payload.id, AddToWishListRequestV2.Source(
                                sharedPreference.getJourneyData(
                                    this,
                                    "creator_id"
                                ) ?: "", "creator_store"
                            )
                        )
                    )
                ).observe(this, Observer {
                        holder.imageViewLike.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_heart_filled
                            )
                        )
                    })
            }
        } else {
            headerUtil.displayLoginBottomSheet()
        }
    }

    override fun onDeleteClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: GetCatalogByIdAdapter.MyViewHolder, position: Int
    ) {
        TODO("Not yet implemented")
    }


    /**
     * Builds a fresh filter dialog each time it is called. The dialog is stored in filterDialog
     * and only shown by onClickFilter.
     */
    fun initFilterBottomSheet(brandFilter: List<GetProductByCategoryIdResponse.BrandFilter>) {
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_filter, null)
        filterDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        filterDialog?.setContentView(view)
        // Four rows of brands that scroll horizontally.
        val rv = view.findViewById<RecyclerView>(R.id.recyclerViewBrands).apply {
            this.layoutManager =
                StaggeredGridLayoutManager(4, RecyclerView.HORIZONTAL)
        }
        val adapter = FilterBrandAdapter(
            this, brandFilter as java.util.ArrayList<GetProductByCategoryIdResponse.BrandFilter>
        )
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
        // Applies the selected brands from page 0. Passing firstTime false keeps this sheet, so
        // the selections remain visible.
        view.findViewById<Button>(R.id.buttonDone).setOnClickListener {
            currentPage = 0
            brandList = adapter.getSelectedBrands()
            getProductsByCategoryid(categoryId!!, true, false)
            filterDialog?.dismiss()
        }
        // Clears the brand filter and passes firstTime true, which rebuilds the sheet with nothing
        // selected.
        view.findViewById<TextView>(R.id.textViewClearAll).setOnClickListener {
            currentPage = 0
            brandList = null
            getProductsByCategoryid(categoryId!!, true, true)
            filterDialog?.dismiss()
        }
    }

    /**
     * Each option resets to page 0, stores its sort value and reloads the current category with
     * the brand filter unchanged.
     */
    fun initSortBottomSheet() {
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_sort, null)
        sortDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        sortDialog?.setContentView(view)
        val highToLow = view.findViewById<TextView>(R.id.textViewHighToLow)
        val lowToHigh = view.findViewById<TextView>(R.id.textViewLowToHigh)
        val clearAll = view.findViewById<TextView>(R.id.textViewClearAll)
        highToLow.setOnClickListener {
            currentPage = 0
            sort = -1
            getProductsByCategoryid(categoryId!!, true, false)
            sortDialog?.dismiss()
        }
        lowToHigh.setOnClickListener {
            currentPage = 0
            sort = 1
            getProductsByCategoryid(categoryId!!, true, false)
            sortDialog?.dismiss()
        }
        clearAll.setOnClickListener {
            currentPage = 0
            // Clearing sends sort 0 rather than null.
            sort = 0
            getProductsByCategoryid(categoryId!!, true, false)
            sortDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Together with onCreate and onResume, a fresh launch fetches the wishlist three times,
        // and each result replaces the maps again.
        updateWishList()
    }

    override fun onResume() {
        super.onResume()
        updateWishList()

    }

    /**
     * filterDialog stays null until a category response with a brand filter arrives, so earlier
     * taps do nothing.
     */
    fun onClickFilter(view: View) {
        filterDialog?.show()
    }

    /**
     * sortDialog is null until the first category page with data arrives, and it is never built
     * for collection or sale lists.
     */
    fun onClickSort(view: View) {
        sortDialog?.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, ending the activity with the reverse shared
        // transition.
        ActivityCompat.finishAfterTransition(this)
    }
}
