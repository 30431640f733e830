/*
 * Shows a two-column grid of products for the profile given by the "id" and "type" arguments,
 * using one of two flows. When the stored "influencer_id" equals that id, the signed-in creator's
 * featured products are loaded into an AddedProductsAdapter, with delete and share actions.
 * Otherwise a brand's or influencer's catalog goes into a GetCatalogByIdAdapter, with wishlist
 * toggles. The featured and influencer flows first fetch catalog ids, then fetch product details
 * 20 ids at a time through a built query string, while the brand flow asks for whole pages by page
 * number. Fields such as currentPage, startIndex, endIndex, lastPageReached and loading carry
 * paging state between the response observers and the one scroll listener kept by
 * replaceScrollListener.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3ViewModel
import com.drarorix.store.ui.activities.categoryLevel3.adapters.GetCatalogByIdAdapter
import com.drarorix.store.ui.activities.home.fragment.creatorProfile.CreatorsProfileViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.product.AddedProductsAdapter
import com.drarorix.store.ui.activities.product.BrandViewModel
import com.drarorix.store.ui.activities.product.SaveProductBody
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.wishlist.WishListViewModel
import com.drarorix.store.util.sharedPreference
import io.sentry.Sentry
import java.net.URLEncoder

/**
 * Acts as the listener for both adapters, so product taps, delete, share and wishlist callbacks
 * all land here whichever flow is active.
 */
class ProductsFragment : Fragment(R.layout.fragment_influencer_posts), GetCatalogByIdAdapter.OnProductSelectedListener, AddedProductsAdapter.OnProductInteractionListener {

    companion object {
        /**
         * Callers must create the fragment through this so that onViewCreated finds the "id" and
         * "type" keys, which it reads back under the same names.
         */
        fun newInstance(id : String, type : String) : ProductsFragment{
            val fragment = ProductsFragment()
            val data = Bundle()
            data.putString("id", id)
            data.putString("type", type);
            fragment.arguments = data
            return fragment
        }
    }

    /**
     * Set only in the brand and influencer flows, so in the creator flow every safe call on it,
     * such as the wishlist refresh, does nothing.
     */
    private var influencerCatalogAdapter: GetCatalogByIdAdapter? = null
    /**
     * Set only when the viewer opens their own profile, so the brand and influencer handlers never
     * touch it.
     */
    private var creatorFeaturedProductsAdapter: AddedProductsAdapter? = null
    /**
     * These instances are replaced with ViewModelProvider-scoped ones in loadInfluencersProducts
     * or loadCreatorProducts before any request is made on them.
     */
    private var viewModel = InfluencerBrandViewModel()
    private var creatorViewModel = CreatorsProfileViewModel()
    /**
     * Only the delete sheet uses it, and only loadInfluencersProducts replaces it, so the creator
     * flow deletes through this directly built instance.
     */
    private var bradViewModel = BrandViewModel();
    /**
     * startIndex (inclusive) and endIndex (exclusive) mark the window of catalog ids for the next
     * batch request, and a clearFirst reload resets both to 0.
     */
    private var startIndex = 0;
    private var endIndex = 0;
    private var productAdded = false;
    /**
     * Once true, the scroll listeners stop asking for more, until a refresh with clearFirst sets
     * it back to false.
     */
    private var lastPageReached = false;
    /**
     * True while a page or batch request is in flight, so a scroll event during that time cannot
     * start a duplicate request.
     */
    private var loading = false
    /**
     * Page number for the brand and influencer id requests, stepped back by one when a page comes
     * back empty or fails, so the next scroll asks for the same page again.
     */
    private var currentPage = 0
    private var catalogId: String? = null
    private var catalogIds: ArrayList<String>? = null;
    /**
     * Keyed by product id, as the containsKey(payload.id) checks show, and sent whole to the
     * product details screen.
     */
    private var wishListMap : HashMap<String, GetWishListV2Response.Payload>? = null;
    private var deleteConfirmationDialog : BottomSheetDialog? = null;
    private var recyclerView: RecyclerView?=null
    var loadingScreen : View? = null
    var progressBar : ProgressBar? = null
    var max_size : Int? = null
    private var id : String? = null
    /**
     * Read again in onResume, so signing in on another screen takes effect on return, and it stays
     * null while signed out.
     */
    private var token : String? = null
    private var type : String? = null
    private var emptyLayout : CoordinatorLayout? = null
    private var emptyLayoutImage : ImageView? = null
    private var emptyLayoutMessageTv : TextView? = null
    private var emptyLayoutTitleTv : TextView? = null
    private var toolbar : Toolbar? = null
    private var swipeRefreshLayout : SwipeRefreshLayout? = null
    private var shimmerLayout : ShimmerFrameLayout? = null
    private var productDeleted = true
    /**
     * The one pagination listener now attached, kept so replaceScrollListener can detach it before
     * adding the next.
     */
    private var scrollListener : RecyclerView.OnScrollListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read before bindViews, which compares id with the stored influencer id to choose the
        // empty-state message.
        id = arguments?.getString("id")
        type = arguments?.getString("type")

        token = sharedPreference.getToken(requireContext());
        // Must run before either attach method, because those set the adapter on the recyclerView
        // that bindViews looks up.
        bindViews(view);
        val passedData = arguments?.getBundle("collection_info")
        catalogIds = passedData?.getStringArrayList("catalog_id");

        // The shimmer stays up until a response handler stops it, either because items arrived or
        // because the empty layout is shown.
        shimmerLayout?.startShimmer()
        shimmerLayout?.visibility = View.VISIBLE

        // The own-profile check runs only when an influencer id is stored, so a signed-out viewer
        // or a non-creator always gets the catalog flow.
        if (sharedPreference.getData(requireContext(), "influencer_id") != null) {
            val influencerId = sharedPreference.getData(requireContext(), "influencer_id");
            if(id == influencerId){
                attachCreatorProductAdapter();
                loadCreatorProducts();
            }else{
                attachInfluencerProductAdapter();
                loadInfluencersProducts()
            }

        }else{
            attachInfluencerProductAdapter();
            loadInfluencersProducts()
        }
    }

    private fun loadCreatorProducts(){
        // Wishlist refresh runs first, but in this flow it only fills wishListMap, because the
        // catalog adapter is null here.
        updateWishList();
        creatorViewModel = ViewModelProvider(this)[CreatorsProfileViewModel::class.java];
        getFeaturedProducts(true)
        // Pull-to-refresh reloads from the start, clearing the list and the batch window.
        swipeRefreshLayout?.setOnRefreshListener { getFeaturedProducts(true) }
    }

    private fun getFeaturedProducts(clearFirst : Boolean) {
        try {
            // A reload clears the adapter data and the batch window, so the first batch starts
            // again at id index 0.
            if (clearFirst) {
                currentPage = 0
                startIndex = 0
                endIndex = 0
                lastPageReached = false
                creatorFeaturedProductsAdapter?.dataSet?.clear()
                recyclerView?.removeAllViews()
            }
            // A null token throws here and lands in the catch below, which shows the empty layout.
            creatorViewModel.getFeaturedProducts(token!!).observe(
                viewLifecycleOwner
            ) { it ->
                swipeRefreshLayout?.isRefreshing = false
                // In a successful response, a null payload or an empty id list shows the empty
                // state, and anything else starts the first 20-id batch.
                if (it.success) {
                    if (it.payload == null) {
                        shimmerLayout?.stopShimmer()
                        shimmerLayout?.visibility = View.GONE
                        emptyLayout?.visibility = View.VISIBLE
                    }
                    if (it.payload != null) {
                        if (it.payload?.catalog_ids.isNullOrEmpty()) {
                            shimmerLayout?.stopShimmer()
                            shimmerLayout?.visibility = View.GONE
                            emptyLayout?.visibility = View.VISIBLE
                        } else {
                            Log.d("products_ids", it.payload!!.catalog_ids.size.toString())
                            createGetFeaturedProductsUrl(it.payload!!.catalog_ids)
                        }
                    }else{
                        if (creatorFeaturedProductsAdapter?.dataSet?.isEmpty() == true) {
                            shimmerLayout?.stopShimmer()
                            shimmerLayout?.visibility = View.GONE
                            emptyLayout?.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // A failed response shows the empty layout only when nothing is on screen, so
                    // items already loaded stay visible.
                    if (creatorFeaturedProductsAdapter?.dataSet?.isEmpty() == true) {
                        shimmerLayout?.stopShimmer()
                        shimmerLayout?.visibility = View.GONE
                        emptyLayout?.visibility = View.VISIBLE
                    }
                }
            }
        }catch(e : Exception){
            shimmerLayout?.stopShimmer()
            shimmerLayout?.visibility = View.GONE
            emptyLayout?.visibility = View.VISIBLE
        }
    }

    private fun loadInfluencersProducts(){
        updateWishList();
        viewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java];
        bradViewModel = ViewModelProvider(this)[BrandViewModel::class.java];
        // A type of exactly "brand" picks page-number paging of products, and any other value,
        // null included, picks the influencer id-then-batch flow.
        if(type =="brand"){
            getCatalogByBrandId(true);
        }else{

            getCatalogByInfluencerId(true)
            Log.d("We got here", "See");
        }

        updateWishList()
        // The refresh listener branches on type again, so each refresh reloads page 0 of the same
        // source.
        swipeRefreshLayout?.setOnRefreshListener {
            if(type =="brand"){
                getCatalogByBrandId(true);
            }else{
                getCatalogByInfluencerId(true)
            }
        }
    }
    private fun getCatalogByInfluencerId(clearFirst : Boolean) {
        try {
            if (clearFirst) {
                currentPage = 0
                startIndex = 0
                endIndex = 0
                lastPageReached = false
                recyclerView?.removeAllViews()
                influencerCatalogAdapter?.dataSet?.clear()
                influencerCatalogAdapter?.notifyDataSetChanged()
            }
            // Blocks the scroll listener from starting another page fetch until this response
            // arrives. The observer clears it first; the batch request it starts sets it again.
            loading = true
            // The payload is a list of catalog ids for this page, which influencerBrandProductUrl
            // turns into a batch detail request.
            viewModel.getCatalogByInfluencerIds(token, id!!, currentPage)
                .observe(viewLifecycleOwner) { it ->
                    swipeRefreshLayout?.isRefreshing = false
                    loading = false
                    if (it.success) {
                        // An empty page undoes the page step made by the scroll trigger and stops
                        // further paging, so page 3 coming back empty leaves currentPage at 2.
                        if (it.payload.isNullOrEmpty()) {
                            if (currentPage > 0) {
                                currentPage--
                            }
                            lastPageReached = true
                        }

                        // A non-null payload, even an empty one, goes to the batcher; with 0 ids
                        // no id is appended and lastPageReached stays true.
                        if (it.payload != null) {
                            influencerBrandProductUrl(it.payload!!)
                        }else{
                            if (influencerCatalogAdapter?.dataSet?.isEmpty() == true) {
                                shimmerLayout?.stopShimmer()
                                shimmerLayout?.visibility = View.GONE
                                emptyLayout?.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        if (influencerCatalogAdapter?.dataSet?.isEmpty() == true) {
                            shimmerLayout?.stopShimmer()
                            shimmerLayout?.visibility = View.GONE
                            emptyLayout?.visibility = View.VISIBLE
                        }
                        // A failed page is rolled back the same way, so the next trigger asks for
                        // the same page number again.
                        if (currentPage > 0) {
                            currentPage--
                        }
                    }
                }
        }catch (e : Exception){
            shimmerLayout?.stopShimmer()
            shimmerLayout?.visibility = View.GONE
            emptyLayout?.visibility = View.VISIBLE
        }
    }
    /**
     * Unlike the influencer flow, this response already holds product objects, so they go straight
     * into the adapter with no batch step. startIndex and endIndex are not used here.
     */
    private fun getCatalogByBrandId(clearFirst : Boolean) {

            if (clearFirst) {
                currentPage = 0;
                lastPageReached = false;
                recyclerView?.removeAllViews();
                influencerCatalogAdapter?.dataSet?.clear();
                influencerCatalogAdapter?.notifyDataSetChanged();
            }
            loading = true;

            viewModel.getCatalogByBrandId(token, id!!, currentPage).observe(
                viewLifecycleOwner
            ) { it ->
                swipeRefreshLayout?.isRefreshing = false;
                if(it.success){
                    // An empty page marks the end and undoes the page step that
                    // setUpRecyclerViewListener made before this call.
                    if(it.payload.isNullOrEmpty()){
                        if(currentPage > 0 ){
                            currentPage--;
                        }
                        lastPageReached = true;
                    }
                    if(it.payload != null){
                        recyclerView?.visibility = View.VISIBLE;
                        influencerCatalogAdapter?.dataSet?.addAll(it.payload!!);
                        influencerCatalogAdapter?.notifyDataSetChanged();
                        shimmerLayout?.stopShimmer();
                        shimmerLayout?.visibility = View.GONE;
                        // Installs the page-number listener after each non-null page, and
                        // replaceScrollListener keeps it to a single instance.
                        setUpRecyclerViewListener();

                    }
                    // The empty layout is shown only when the whole list is still empty after this
                    // page, so an empty later page does not hide earlier results.
                    if(influencerCatalogAdapter?.dataSet?.isEmpty() == true) {
                        shimmerLayout?.stopShimmer();
                        shimmerLayout?.visibility = View.GONE;
                        emptyLayout?.visibility = View.VISIBLE;
                    }
                }else{
                    if(currentPage > 0 ){
                        currentPage--;
                    }
                    if(influencerCatalogAdapter?.dataSet?.isEmpty() == true) {
                        shimmerLayout?.stopShimmer();
                        shimmerLayout?.visibility = View.GONE;
                        emptyLayout?.visibility = View.VISIBLE;
                    }
                }
                // Cleared last, after the adapter is updated, so the scroll listener cannot start
                // the next page while this one is being applied.
                loading = false;
            }

    }
    /**
     * Builds a query with one "id=" pair per catalog id in the current window, leaving a trailing
     * "&". With 45 ids and both indexes at 0, the first call takes ids 0–19 (endIndex 20), the
     * next takes 20–39 (endIndex 40), and the third sees 60 < 45 is false, takes 40–44 and marks
     * the last page. Exactly 20 ids also go down the else branch on the first call, since 20 < 20
     * is false.
     */
    private fun influencerBrandProductUrl(catalogList : List<String>){
        var url = "app/catalog/basic?"
        if(endIndex + 20 < catalogList.size){
            endIndex += 20;
            for(i in startIndex until endIndex){
                url = "${url}id=${catalogList[i]}&"
            }
        }else{
            for(i in startIndex until catalogList.size){
                url = "${url}id=${catalogList[i]}&"
            }
            lastPageReached = true;
        }
        // On the final batch endIndex does not move, so startIndex stays at the last full
        // boundary; paging stops there because lastPageReached is now true.
        startIndex = endIndex;
        setUpProductsRecyclerView(url, catalogList);
    }
    /**
     * Same 20-id windowing as influencerBrandProductUrl over the featured ids, but the batch goes
     * to the featured adapter. For example, 25 ids give ids 0–19 first, then 20–24 with
     * lastPageReached set.
     */
    private fun createGetFeaturedProductsUrl(catalogList : List<String>){
        var url = "app/catalog/basic?"
        if(endIndex + 20 < catalogList.size){
            endIndex += 20;
            for(i in startIndex until endIndex){
                url = "${url}id=${catalogList[i]}&"
            }
        }else{
            for(i in startIndex until catalogList.size){
                url = "${url}id=${catalogList[i]}&"
            }
            lastPageReached = true;
        }
        startIndex = endIndex;
        setupFeaturedProductRecyclerView(url, catalogList);
    }
    /**
     * The listener captures catalogList, so every later batch indexes into the same id list, using
     * the shared startIndex and endIndex.
     */
    private fun activateProductsPagination(catalogList : List<String>){
        replaceScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(!lastPageReached && !loading){
                    // canScrollVertically(1) is false only when the grid is at its bottom edge, so
                    // a batch starts once the user reaches the end of the loaded items.
                    if(!recyclerView.canScrollVertically(1)){
                        influencerBrandProductUrl(catalogList)
                    }
                }
            }
        })
    }
    private fun activateFeaturedProductsPagination(catalogList : List<String>){
        replaceScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(!lastPageReached && !loading){
                    if(!recyclerView.canScrollVertically(1)){
                        createGetFeaturedProductsUrl(catalogList)
                    }
                }
            }
        })
    }
    /**
     * Sets loading before the request, so the listener installed by earlier batches cannot start
     * another while this one is pending. ViewModelProvider returns the same
     * CategoryLevel3ViewModel for this fragment on each call.
     */
    private fun setUpProductsRecyclerView(url: String,catalogList : List<String>){
        loading = true
        val mainViewModel = ViewModelProvider(this)[CategoryLevel3ViewModel::class.java]
        mainViewModel.getCatalogByIds(url).observe(viewLifecycleOwner, Observer {
            swipeRefreshLayout?.isRefreshing = false;
            loading = false
            if(it.success && it.payload != null) {
                shimmerLayout?.stopShimmer();
                shimmerLayout?.visibility = View.GONE;
                recyclerView?.visibility = View.VISIBLE;
                influencerCatalogAdapter?.dataSet?.addAll(it.payload)
                influencerCatalogAdapter?.notifyDataSetChanged()
                // The listener is reinstalled after every successful batch, and
                // replaceScrollListener removes the previous one, so only one stays attached.
                activateProductsPagination(catalogList)
            }
            // This runs whether or not the batch succeeded, so a failed first batch still ends in
            // the empty state, and any loaded items hide it.
            if(influencerCatalogAdapter?.dataSet?.isEmpty() == true) {
                shimmerLayout?.stopShimmer();
                shimmerLayout?.visibility = View.GONE;
                emptyLayout?.visibility = View.VISIBLE;
            }else{
                emptyLayout?.visibility = View.GONE;
            }
        })
    }
    /**
     * Mirrors setUpProductsRecyclerView for the creator's featured list, writing into the featured
     * adapter and reinstalling the featured pagination listener.
     */
    private fun setupFeaturedProductRecyclerView(url: String,catalogList : List<String>){

        loading = true
        val mainViewModel = ViewModelProvider(this)[CategoryLevel3ViewModel::class.java]
        mainViewModel.getCatalogByIds(url).observe(viewLifecycleOwner, Observer {
            swipeRefreshLayout?.isRefreshing = false
             loading = false;
            if(it.success && it.payload != null) {
                shimmerLayout?.stopShimmer();
                shimmerLayout?.visibility = View.GONE;
                creatorFeaturedProductsAdapter?.dataSet?.addAll(it.payload);
                Log.d("getFeaturedProducts", it.payload.size.toString())
                creatorFeaturedProductsAdapter?.notifyDataSetChanged();
                recyclerView?.visibility = View.VISIBLE;
                activateFeaturedProductsPagination(catalogList);
            }
            if(creatorFeaturedProductsAdapter?.dataSet?.isEmpty() == true) {
                shimmerLayout?.stopShimmer();
                shimmerLayout?.visibility = View.GONE;
                emptyLayout?.visibility = View.VISIBLE;
            }else{
                emptyLayout?.visibility = View.GONE;
            }
        })
    }
    private fun setUpRecyclerViewListener() {
        // below line is to add on scroll listener on our recycler view.
        replaceScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Page-number paging for the brand flow: currentPage is raised before the request,
                // and the response handler lowers it again if the page is empty or fails.
                if (!loading && !lastPageReached) {
                    if (!recyclerView.canScrollVertically(1)) {
                        currentPage += 1
                        if (type == "brand") {
                            getCatalogByBrandId(false)
                        } else {
                            getCatalogByInfluencerId(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Without removing the old listener, each batch would add another, and one scroll to the
     * bottom could start several requests at once.
     */
    private fun replaceScrollListener(listener : RecyclerView.OnScrollListener) {
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        scrollListener = listener
        recyclerView?.addOnScrollListener(listener)
    }

    private fun attachInfluencerProductAdapter(){
        // Starts with an empty list that the response handlers fill. id!! throws if the "id"
        // argument was not supplied.
        influencerCatalogAdapter = GetCatalogByIdAdapter(requireContext(), ArrayList(), this, null, 2, null, id!!)
        recyclerView?.adapter = influencerCatalogAdapter;
    }

    private fun attachCreatorProductAdapter(){
        creatorFeaturedProductsAdapter = AddedProductsAdapter(requireContext(), ArrayList(), this);
        recyclerView?.adapter = creatorFeaturedProductsAdapter;
    }
    private fun bindViews(view : View){
        recyclerView = view.findViewById(R.id.recycler_view)
        // Two-column grid, shared by both adapters.
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2);
        recyclerView?.isNestedScrollingEnabled = true;
        loadingScreen = view.findViewById(R.id.loadingScreen)
        progressBar = view.findViewById(R.id.progressBar2)
        // The image, title, message and toolbar views are looked up inside the empty layout, not
        // in the fragment's root view.
        emptyLayout = view.findViewById(R.id.empty_layout_btn)
        emptyLayoutImage = emptyLayout?.findViewById(R.id.imageview);
        emptyLayoutTitleTv = emptyLayout?.findViewById(R.id.title_tv);
        emptyLayoutMessageTv = emptyLayout?.findViewById(R.id.textViewDescription);
        toolbar = emptyLayout?.findViewById(R.id.toolbar);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        shimmerLayout = view.findViewById(R.id.shimmer_layout_products)
        val shoppingNowBtn = emptyLayout?.findViewById<Button>(R.id.shopping_now_btn)
        shoppingNowBtn?.visibility = View.GONE;

        toolbar?.visibility = View.GONE;
        // The same own-profile check as onViewCreated picks the message: a creator viewing their
        // own empty store is asked to add products, and everyone else sees a coming-soon note.
        if(sharedPreference.getData(requireContext(), "influencer_id") != null){
            val influencerId = sharedPreference.getData(requireContext(), "influencer_id");
            if(id == influencerId){
                emptyLayoutMessageTv?.text = "Add your favourite products for your fans to shop!";
            }else{
                emptyLayoutMessageTv?.text = "Your favourite products. Coming Soon!";
            }
        }else{
            emptyLayoutMessageTv?.text = "Your favourite products. Coming Soon!";
        }
        emptyLayoutImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.not_found))
        emptyLayoutTitleTv?.text = "There are no products"
    }

    /**
     * Shares its body with onProductSelected. Both open product details with the id, brand id,
     * full wishlist map and a source label, and "source_id" is sent only for non-brand pages.
     */
    override fun onProductsSelected(payload: GetCatalogByIdsResponse.Payload) {
        val intent = Intent(requireContext(), ProductDetailsActivity::class.java);
        intent.putExtra("id", payload.id)
        intent.putExtra("wishlistedItems", wishListMap)
        intent.putExtra("brandId", payload.brand_id)

        if(type =="brand"){
            intent.putExtra("source", "brand page")
        }else{
            intent.putExtra("source", "creator_store")
            intent.putExtra("source_id", id);
        }
        // "wishlisted" is true only when a token exists and the loaded map contains this product
        // id. A signed-out user or an unloaded map gives false.
        if(token != null){
            if(wishListMap?.isNotEmpty() == true){
                intent.putExtra("wishlisted", wishListMap!!.containsKey(payload.id));
            }else{
                intent.putExtra("wishlisted", false)
            }
        }else{
            intent.putExtra("wishlisted", false)
        }

        startActivity(intent)
    }

    override fun onProductSelected(payload: GetCatalogByIdsResponse.Payload) {
        val intent = Intent(requireContext(), ProductDetailsActivity::class.java);
        intent.putExtra("id", payload.id)
        intent.putExtra("wishlistedItems", wishListMap)
        intent.putExtra("brandId", payload.brand_id)

        if(type =="brand"){
            intent.putExtra("source", "brand page")
        }else{
            intent.putExtra("source", "creator_store")
            intent.putExtra("source_id", id);
        }
        if(token != null){
            if(wishListMap?.isNotEmpty() == true){
                intent.putExtra("wishlisted", wishListMap!!.containsKey(payload.id));
            }else{
                intent.putExtra("wishlisted", false)
            }
        }else{
            intent.putExtra("wishlisted", false)
        }

        startActivity(intent)
    }

    override fun deleteIconClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: AddedProductsAdapter.AddedProductsViewHolder,
        position: Int
    ) {
        // Disabling the icon stops a second sheet opening on a double tap. Every way out of the
        // sheet (the delete response, the cancel button or a cancel) enables it again.
        holder.iv_delete.isEnabled = false;
        displayDeleteProductBottomSheet(payload, holder, position);
    }

    override fun shareButtonClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: AddedProductsAdapter.AddedProductsViewHolder,
        position: Int
    ) {
        // Shows the "copied" overlay for 800 ms on the main thread while the link goes to the
        // clipboard.
        holder.link_copied_layout.visibility = View.VISIBLE;
        Handler(Looper.getMainLooper()).postDelayed(
            {
                holder.link_copied_layout.visibility = View.GONE;
            }, 800
        )
        val username = sharedPreference.getJourneyData(requireContext(), "creator_username");
        // The trimmed product name is URL-encoded as UTF-8 so spaces and symbols are safe in the
        // title query parameter. The creator username comes from stored journey data.
        val productName =  URLEncoder.encode(payload.name.trim(), "UTF-8")
        val url = "https://www.store.example/${username}/product/${payload.id}?title=${productName}&origin=android";
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
        val clip = ClipData.newPlainText("text", url)
        clipboard.setPrimaryClip(clip);
    }

    override fun onDeleteClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: GetCatalogByIdAdapter.MyViewHolder,
        position: Int
    ) {

    }

    override fun onCatalogWishListClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: GetCatalogByIdAdapter.MyViewHolder,
        position: Int
    ) {
        val userId = sharedPreference.getUserID(requireContext());
        // Toggling needs a token, a wishlist map already loaded into the adapter and a user id. If
        // any is missing, the login sheet is shown instead.
        if(token != null && influencerCatalogAdapter?.wishListMap != null && userId != null){
            val viewModel = ViewModelProvider(this)[WishListViewModel::class.java]
            // Whether the product is in the adapter's map decides between remove and add.
            if(influencerCatalogAdapter!!.wishListMap!!.containsKey(payload.id)){
                // delete from wish list
                viewModel.deleteFromWishList(token!!, AddToWishListRequest(payload.id, userId)).observe(
                    this
                ) {
                    if (it.success) {
                        holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_heart_border))
                        holder.imageViewLike.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.black))
                    } else {
                        // If the removal fails, the wishlist is reloaded so the map and heart
                        // icons match the server again.
                        updateWishList()
                    }

                }
            }else{
                // add to wish list
                val requestBody =  AddToWishListRequestV2(userId, AddToWishListRequestV2.WishListCatalog(payload.id, AddToWishListRequestV2.Source(sharedPreference.getJourneyData(requireContext(),"creator_id") ?: "","creator_store")))
                // The source names the stored creator id, or an empty string when none is stored,
                // with the "creator_store" label.
                viewModel.addToWishListV2(token!!, requestBody).observe(
                    this
                ) {
                    holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_heart_filled))
                }
            }
        }else{
            displayLoginBottomSheet();
        }
    }

    /**
     * Loads the wishlist into two places: wishListMap, which feeds product detail intents, and the
     * catalog adapter's map, which drives heart icons and the add/remove choice. Exceptions are
     * reported to Sentry as a message.
     */
    private fun updateWishList(){
        try {
            val userId = sharedPreference.getUserID(requireContext());
            if(userId != null || token != null) {
                val wishListViewModel = ViewModelProvider(this)[WishListViewModel::class.java]
                wishListViewModel.getWishListV2(token!!, userId!!).observe(
                    viewLifecycleOwner
                ) { it ->
                    if (it.success && it.payload != null) {
                        // Only a successful response with a payload replaces the maps, so a failed
                        // refresh keeps the previous wishlist.
                        wishListMap = it.payload;
                        influencerCatalogAdapter?.wishListMap = it.payload;
                        influencerCatalogAdapter?.notifyDataSetChanged();
                    }
                }
            }
        }catch (e : Exception){
            e.message?.let { Sentry.captureMessage(it) }
        }
    }

    /**
     * position is captured when the icon is tapped and used to remove the row after the server
     * confirms.
     */
    private fun displayDeleteProductBottomSheet(payload: GetCatalogByIdsResponse.Payload, holder: AddedProductsAdapter.AddedProductsViewHolder, position: Int) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.delete_product_confirmation_bottomsheet, null);
        deleteConfirmationDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme);
        (deleteConfirmationDialog as BottomSheetDialog).setContentView(view);
        val confirmDeleteTv = view.findViewById<TextView>(R.id.confirm_delete);
        val cancelDeleteTv = view.findViewById<TextView>(R.id.cancel_delete_tv);
        confirmDeleteTv.setOnClickListener {
            val list = ArrayList<String>();
            list.add(payload.id);
            bradViewModel.deleteProducts(token, SaveProductBody(list)).observe(
                this
            ) {
                // A successful delete removes the row only when position is still inside the list.
                // Otherwise a toast is shown and the list is left as it is.
                if(it.success && creatorFeaturedProductsAdapter?.dataSet?.isNotEmpty()!!){

                    if(creatorFeaturedProductsAdapter?.dataSet?.size!! > position){
                        creatorFeaturedProductsAdapter?.dataSet?.removeAt(position);
                        creatorFeaturedProductsAdapter?.notifyDataSetChanged();
                    }else{
                        Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    // When the last product is deleted, the empty layout is shown again.
                    if(creatorFeaturedProductsAdapter?.dataSet?.size == 0) {
                        emptyLayout?.visibility = View.VISIBLE;
                    }

                    holder.iv_delete.isEnabled = true;
                }else{
                    Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    holder.iv_delete.isEnabled = true;
                }
            }
            // The sheet closes as soon as the request is sent. The observer above still handles
            // the result and enables the icon again.
            deleteConfirmationDialog?.dismiss();
        }
        cancelDeleteTv.setOnClickListener {
            deleteConfirmationDialog?.dismiss()
            holder.iv_delete.isEnabled = true;
        }
        deleteConfirmationDialog?.setOnCancelListener {
            holder.iv_delete.isEnabled = true;
        }
        deleteConfirmationDialog?.show()
    }

    private fun displayLoginBottomSheet(){
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_quit, null)
        val dialog = BottomSheetDialog(requireContext(),R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)

        val title_textView = view.findViewById<TextView>(R.id.title_tv)
        val no_textView = view.findViewById<TextView>(R.id.no_tv)
        val yes_textView = view.findViewById<TextView>(R.id.yes_tv)

        title_textView.text = "You need to be logged in to use this feature.";
        no_textView.text = "Cancel"
        yes_textView.text = "I want to login"

        no_textView.setOnClickListener {
            dialog.dismiss();
        }
        yes_textView.setOnClickListener {
            startActivity(Intent(requireContext(), SignUpSignInActivity::class.java))
        }
        dialog.show();
    }

    override fun onStop() {
        super.onStop()
        productAdded = true
    }

    override fun onResume() {
        super.onResume()
        // The token and wishlist are reloaded on every resume, so hearts and the signed-in state
        // stay current after returning from product details or sign-in.
        token = sharedPreference.getToken(requireContext())
        updateWishList()
    }

}
