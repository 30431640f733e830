/*
 * Lets the user browse one brand's products in a two-column grid, search them, and pick a set of
 * them, then hands that set back to the calling screen. Browsing and searching share one paging
 * counter, one loading flag and one grid adapter. Each mode fetches a page through the view model
 * and attaches its own scroll listener, replacing the other's, to fetch the next page at the
 * bottom. Every selection change updates the selection list, the horizontal strip and bottom-sheet
 * adapters and the grid's id set together, then refreshes the counts and the done button. Done
 * either returns the selection at once or saves it first, depending on the "type" extra.
 */
package com.drarorix.store.ui.activities.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.brandwisesearchmodels.AddPayload
import com.drarorix.store.util.sharedPreference

class ShowBrandProductsActivity :
    AppCompatActivity(),
    BrandProductAdapter.OnCategorySelectedListener,
    TaggedBrandProductsAdapter.TaggedProductsListener,
    BrandSelectedProductsBottomSheetAdapter.onBrandProductInteraction {
    /**
     * Grid adapter used for both browse results and search results; its dataSet is cleared and
     * refilled whenever the mode or search term changes.
     */
    private var brandProductsAdapter: BrandProductAdapter? = null
    private var token: String? = null
    /**
     * Placeholder instance; onCreate replaces it with the provider-owned view model before any
     * request is made.
     */
    var brandViewModel: BrandViewModel = BrandViewModel()
    /**
     * Zero-based page index, shared by browse and search, so each mode resets it to 0 before its
     * first request.
     */
    var currentPage = 0
    var size = 100
    var brandId: String? = null
    var brandName: String? = null
    /**
     * True while a page request is in flight; both scroll listeners check it so reaching the
     * bottom does not fire a second request for the same page.
     */
    private var loading: Boolean = false
    /**
     * Set only by the browse path once an empty page comes back; search paging does not check it.
     */
    private var lastPageReached: Boolean = false
    private var emptyLayout: ConstraintLayout? = null
    private var emptyText: TextView? = null
    private var selectedProductLayout: ConstraintLayout? = null
    var brandNameTv: TextView? = null
    var selectedProductCount: TextView? = null
    private var noOfAddedProductTv: TextView? = null
    /**
     * Ids gathered from the selection when done saves; they form the body of the save request.
     */
    private var selectedProducts = arrayListOf<String>()

    // screen components
    private var searchedProductRv: RecyclerView? = null
    private var searchEditText: EditText? = null
    var done: TextView? = null
    var back: TextView? = null
    var loadingScreen: View? = null
    var progressBar: ProgressBar? = null
    /**
     * Selection of record: the horizontal strip adapter, the bottom-sheet adapter and the grid's
     * selectedCatalogListIds each hold a mirror of it, and every add or remove must touch all
     * four.
     */
    private var selectedCatalogList: ArrayList<AddPayload> = arrayListOf()
    private var searchedSelectedCatalogList: ArrayList<AddPayload> = arrayListOf()

    /**
     * Holds the "type" extra; "product" makes done return the selection without saving it.
     */
    var type = ""

    // other adapters

    private var selectedProductsAdapter: BrandProductAdapter? = null
    private var selectedProductsListAdapter: TaggedBrandProductsAdapter? = null
    private var selectedProductsBottomSheetAdapter: BrandSelectedProductsBottomSheetAdapter? = null

    private var selectedProductsDialog: BottomSheetDialog? = null
    private var selectedItemsRecyclerView: RecyclerView? = null
    /**
     * Set-up order matters: views are bound before the adapters are attached, the token and view
     * model are in place before the first page loads, and the incoming selection is applied after
     * the grid adapter exists so its ids can be marked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_brand_products)

        brandId = intent.getStringExtra("brand_id")
        brandName = intent.getStringExtra("brand_name")
        if(intent.hasExtra("type")){
            // Only read when the extra is present, so type stays the empty string otherwise and
            // done takes the save path.
            type = intent.getStringExtra("type").toString()
        }
        bindViews()
        searchEditText?.setHint("Search " + brandName + " products..")


//        attach adapter
        attachProductAdapter()

//        if selected product count is not 0 then done will be clickable
        if (selectedProductCount?.text != "0") {
            done?.isClickable = true
        }

//        back pressed
        back?.setOnClickListener {
            // Back always returns RESULT_OK with the current selection, so the caller receives the
            // edits even when done was never pressed.
            val intent = Intent()
            intent.putExtra("Selected_Products", selectedCatalogList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

//        get token
        token = sharedPreference.getToken(this)
//        set brand name
        brandNameTv?.text = brandName
//        view model
        brandViewModel = ViewModelProvider(this)[BrandViewModel::class.java]

//        done
        done?.setOnClickListener {
            // Disabled at once so a second tap cannot start a second save or finish twice.
            done?.isClickable = false

            if (type == "product") {
                val intent = Intent()
                intent.putExtra("Selected_Products", selectedCatalogList)
                intent.putExtra("product_tagged", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                loadingScreen?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE

                // Ids are appended to selectedProducts, which is a field and not a local list.
                for (product in selectedCatalogList) {
                    selectedProducts.add(product.id)
                }

                val saveProductBody = SaveProductBody(selectedProducts)

                brandViewModel.saveProducts(token!!, saveProductBody)
                    .observe(
                        this
                    ) {
                        // The result is posted two seconds later on the main thread while the
                        // loading screen stays up, and then the activity finishes. The
                        // products_added flag mirrors the save response's success.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val intent = Intent()
                            intent.putExtra("Selected_Products", selectedCatalogList)
                            intent.putExtra("product_tagged", true)

                            if (it.success) {
                                intent.putExtra("products_added", true)
                            } else {
                                intent.putExtra("products_added", false)
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, 2000)
                    }
            }
        }

        // Initialize brandProductsAdapter
        brandProductsAdapter = BrandProductAdapter(this, arrayListOf(), arrayListOf(), this)

        searchedProductRv?.adapter = brandProductsAdapter

        loadProducts(true)

//        set edit text listener
        setEditTextListener()

        if (intent.extras != null) {
            // The list passed in under Selected_Products replaces the empty starting selection and
            // is then mirrored into the grid ids and both selection adapters.
            selectedCatalogList = (intent.getSerializableExtra("Selected_Products") as? ArrayList<AddPayload>)!!
            selectedCatalogList.also {
                addProductsIds()
                brandProductsAdapter?.notifyDataSetChanged()
                selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
                selectedProductsListAdapter?.notifyDataSetChanged()
                selectedProductsBottomSheetAdapter?.dataset?.addAll(selectedCatalogList)
                selectedProductsBottomSheetAdapter?.notifyDataSetChanged()
                // The count is written before checkDoneBtn because checkDoneBtn decides from that
                // label's text.
                showSelectedProductCount()
                checkDoneBtn()
            }
        }
    }

    /**
     * Marks the grid cells of already chosen products by copying every selected id into the
     * adapter's id set; a duplicate id is added again.
     */
    private fun addProductsIds() {
        val productIds = ArrayList<String>()
        for (payload in selectedCatalogList) {
            productIds.add(payload.id)
        }
        brandProductsAdapter?.selectedCatalogListIds?.addAll(productIds);
        brandProductsAdapter?.notifyDataSetChanged()
    }

    private fun setEditTextListener() {
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Searches start at three characters. Each keystroke at or above that length
                // restarts at page 0. Shorter text empties the grid, hides it and hides the
                // no-results view.
                if (s!!.length >= 3) {
                    currentPage = 0
                    callSearchApi(s.toString(), true)
//                    recyclerView should be visible
                    searchedProductRv?.visibility = View.VISIBLE
                } else {
                    currentPage = 0
                    brandProductsAdapter?.dataSet?.clear()
                    searchedProductRv?.visibility = View.GONE
                    emptyLayout?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Do nothing
            }
        })
    }

    /**
     * Fetches one page of search results for the term. Responses for a term that no longer matches
     * the box are dropped. A failed follow-up page rolls currentPage back so the next scroll
     * retries it. Page 0 replaces the grid contents, and later pages append.
     */
    private fun callSearchApi(searchTerm: String, isNewSearch: Boolean) {
        val viewModel = ViewModelProvider(this)[BrandViewModel::class.java]
        loading = true
        viewModel.getSearchedProducts(searchTerm, currentPage, brandId)
            .observe(this) {
                // Drops a reply that arrives after the user kept typing; loading then stays true
                // until a reply for the current term lands.
                if (searchTerm != searchEditText?.text?.toString()) return@observe
                // For example, if page 2 fails, currentPage drops back to 1, and the next scroll
                // to the bottom asks for page 2 again.
                if (!it.success && !isNewSearch) currentPage--
                if (it.success) {
//                    if it is the first page then clear the dataset
                    if (currentPage == 0) {
                        brandProductsAdapter?.dataSet?.clear()
                        brandProductsAdapter?.notifyDataSetChanged()
                    }
//                    get the list of products
                    it.payload?.catalog?.let { products ->
                        // add this to the dataset
                        brandProductsAdapter?.dataSet?.addAll(products)
                        brandProductsAdapter?.notifyDataSetChanged()
                        // attach scroll listener
                        attachProductRecyclerViewListener(searchTerm)
                    }
                }
                // Runs on failure too, so a first page that fails with an empty grid still shows
                // the no-results message.
                if (brandProductsAdapter?.dataSet?.isEmpty() == true) {
                    emptyText?.text =
                        "No results were found for " + searchTerm + ". Try searching for something else?"
                    emptyLayout?.visibility = View.VISIBLE
                } else {
                    emptyLayout?.visibility = View.GONE
                }
                loading = false
            }
    }

    /**
     * Search paging: canScrollVertically(1) being false means the list cannot move further down,
     * which advances currentPage and fetches the next page for the same term.
     */
    private fun attachProductRecyclerViewListener(searchTerm: String) {
        searchedProductRv?.clearOnScrollListeners()
        searchedProductRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    // Load more data when the user reaches the end of the RecyclerView
                    currentPage++
                    callSearchApi(searchTerm, false)
                }
            }
        })
    }

    /**
     * Builds a new dialog and view on each open but reuses the bottom-sheet adapter, so the dialog
     * shows the current selection. The heading view is captured here, so the added-count label
     * updates only while a sheet has been opened.
     */
    private fun initSelectedProductsDialog() {
        val selectedProductsView: View = LayoutInflater.from(this)
            .inflate(R.layout.selected_products_bottom_sheet, null)
        selectedProductsDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        selectedProductsDialog?.setContentView(selectedProductsView)
        noOfAddedProductTv = selectedProductsView.findViewById(R.id.selected_product_heading)

        selectedProductsView
            .findViewById<RecyclerView>(R.id.selected_product_RV)
            .adapter = selectedProductsBottomSheetAdapter
        showAddedProductsCounts()
        selectedProductsDialog?.show()
    }

    /**
     * Picks the heading wording from the selection size: 0 gives "No products selected", 1 gives
     * "Added 1 product" and 4 gives "Added 4 products".
     */
    private fun showAddedProductsCounts() {
        val noOfProductsAdded: String = if (selectedCatalogList.size == 0)
            "No products selected"
        else if (selectedCatalogList.size == 1)
            "Added " + selectedCatalogList.size + " product"
        else
            "Added " + selectedCatalogList.size + " products"
        noOfAddedProductTv?.text = noOfProductsAdded
    }

    /**
     * Fetches one page of the brand's products. A new search empties the grid and returns to page
     * 0. A null or empty page marks the last page and rolls the counter back, so with pages 0–2
     * full and page 3 empty, currentPage settles at 2 and scrolling stops requesting.
     */
    private fun loadProducts(isNewSearch: Boolean) {
        // load all the products which is related to a particular id
        if (isNewSearch) {
            currentPage = 0
            searchedProductRv?.removeAllViews()
            brandProductsAdapter?.dataSet?.clear()
            brandProductsAdapter?.notifyDataSetChanged()
        }
        loading = true

        brandViewModel.getBrandProducts(token, currentPage, brandId)
            .observe(this) { brandListModel ->
                if (brandListModel.success) {
                    val products = brandListModel.payload
                    if (products.isNullOrEmpty()) {
                        // The guard keeps the counter from going below 0 when the very first page
                        // is empty or fails.
                        if (currentPage > 0) {
                            currentPage -= 1
                        }
                        lastPageReached = true
                    }
                    products?.let {
                        brandProductsAdapter?.dataSet?.addAll(it)
                        brandProductsAdapter?.notifyDataSetChanged()
                        // Re-attached after every page with data, replacing any search listener
                        // left on the list.
                        updatePagination()
                    }
                } else {
                    if (currentPage > 0) {
                        currentPage -= 1
                    }
                }
                loading = false
            }
    }

    /**
     * Browse paging listener: it asks for the next page at the bottom only when no request is
     * running and the last page has not been reached.
     */
    private fun updatePagination() {
        searchedProductRv?.clearOnScrollListeners()
        searchedProductRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!loading && !lastPageReached && !recyclerView.canScrollVertically(1)) {
                    // Load more data when the user reaches the end of the RecyclerView
                    currentPage++
                    loadProducts(false)
                }
            }
        })
    }

    /**
     * Creates the selection adapters empty and sets the count label to "0"; the done check at
     * start-up reads that label.
     */
    private fun attachProductAdapter() {
        selectedProductCount?.text = "0"
        selectedProductsAdapter = BrandProductAdapter(this, arrayListOf(), arrayListOf(), this)
        selectedProductsListAdapter = TaggedBrandProductsAdapter(this, arrayListOf(), this)
        selectedProductsBottomSheetAdapter = BrandSelectedProductsBottomSheetAdapter(this, arrayListOf(), this)

        selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
        selectedItemsRecyclerView?.adapter = selectedProductsListAdapter
    }

    private fun bindViews() {
        searchedProductRv = findViewById(R.id.rv_products_searched)

        // Product grid with two columns; the selection strip below scrolls horizontally.
        searchedProductRv?.layoutManager = GridLayoutManager(this, 2)
        searchEditText = findViewById(R.id.searchEditText)

        selectedProductLayout = findViewById(R.id.selected_layout)
        // Hidden until checkDoneBtn finds a non-zero count.
        selectedProductLayout?.visibility = View.GONE
        brandNameTv = findViewById(R.id.tv_brand_name)
        selectedProductCount = findViewById(R.id.count_tv)
        done = findViewById(R.id.tv_save_products)
        back = findViewById(R.id.tv_back_brand_product)
        loadingScreen = findViewById(R.id.loadingScreen)
        progressBar = findViewById(R.id.progressBar2)

        selectedItemsRecyclerView = findViewById(R.id.selected_recycler_view)
        selectedItemsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Makes the selection bar and the done button depend on the count label text. A label of "0"
     * hides the bar, disables done and greys it; any other text shows the bar, enables done and
     * turns it black.
     */
    private fun checkDoneBtn() {
        if (selectedProductCount?.text != "0") {
            selectedProductLayout?.visibility = View.VISIBLE
            done?.isClickable = true
            done?.setTextColor(ContextCompat.getColor(this, R.color.black))
        } else {
            selectedProductLayout?.visibility = View.GONE
            done?.isClickable = false
            done?.setTextColor(ContextCompat.getColor(this, R.color.gray))
        }
    }

    /**
     * Toggles a product from the grid. Presence is decided by id, and the product is then added to
     * or removed from the list, both selection adapters and the grid id set before counts and the
     * done state are refreshed.
     */
    override fun onCategorySelection(payload: AddPayload, holder: BrandProductAdapter.MyViewHolder) {
        // Check whether the product is already selected
        var exists = false
        for (p in selectedCatalogList) {
            if (p.id == payload.id)
                exists = true
        }
        if (!exists) {
            selectedCatalogList.add(payload)
            selectedProductsListAdapter?.dataSet?.add(payload)
            selectedProductsBottomSheetAdapter?.dataset?.add(payload)
            brandProductsAdapter?.selectedCatalogListIds?.add(payload.id)

            selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

            selectedProductsListAdapter?.notifyDataSetChanged()
            brandProductsAdapter?.notifyDataSetChanged()
            showAddedProductsCounts()
            showSelectedProductCount()
            checkDoneBtn()
        } else {
            selectedCatalogList.remove(payload)
            selectedProductsListAdapter?.dataSet?.remove(payload)
            selectedProductsBottomSheetAdapter?.dataset?.remove(payload)
            brandProductsAdapter?.selectedCatalogListIds?.remove(payload.id)

            selectedProductsListAdapter?.notifyDataSetChanged()
            selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

            brandProductsAdapter?.notifyDataSetChanged()
            showSelectedProductCount()
            checkDoneBtn()
        }
    }

    /**
     * Removes an item from the horizontal strip, keeping all four selection copies in step before
     * the labels and done state are updated.
     */
    override fun onClickDelete(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogList.remove(item)
        selectedProductsListAdapter?.dataSet?.remove(item)
        selectedProductsBottomSheetAdapter?.dataset?.remove(item)
        brandProductsAdapter?.selectedCatalogListIds?.remove(item.id)

        selectedProductsListAdapter?.notifyDataSetChanged()
        selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

        brandProductsAdapter?.notifyDataSetChanged()
        showAddedProductsCounts()
        showSelectedProductCount()
        checkDoneBtn()
    }

    /**
     * Tapping the selection strip opens the bottom sheet of chosen products.
     */
    override fun onClickProduct() {
        initSelectedProductsDialog()
    }

    /**
     * Takes the count from the strip adapter's dataSet, which must stay the same size as
     * selectedCatalogList.
     */
    fun showSelectedProductCount() {
        selectedProductCount?.text = selectedProductsListAdapter?.dataSet?.size.toString()
    }

    /**
     * Same removal as onClickDelete, but the done state is refreshed and the sheet closed only
     * when the last item is removed.
     */
    override fun onClickDeleteInBottomSheet(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogList.remove(item)
        selectedProductsListAdapter?.dataSet?.remove(item)
        selectedProductsBottomSheetAdapter?.dataset?.remove(item)
        brandProductsAdapter?.selectedCatalogListIds?.remove(item.id)

        selectedProductsListAdapter?.notifyDataSetChanged()
        selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

        brandProductsAdapter?.notifyDataSetChanged()
        showAddedProductsCounts()
        showSelectedProductCount()
        if(selectedCatalogList.size == 0){
            checkDoneBtn()
            selectedProductsDialog?.dismiss()
        }
    }

    /**
     * Both branches return RESULT_OK with the current selection, the same as the on-screen back
     * button.
     */
    override fun onBackPressed() {
        if (type == "product") {
            val intent = Intent()
            intent.putExtra("Selected_Products", selectedCatalogList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {

            val intent = Intent()
            intent.putExtra("Selected_Products", selectedCatalogList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
