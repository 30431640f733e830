/*
 * Lets the user build a product selection by browsing brands, searching brands by text with
 * paging, and opening a brand's or the all-products screen for a result that sends back the
 * updated selection. selectedCatalogList is the shared selection. Each result callback replaces
 * it, copies it into the horizontal strip adapter and the bottom sheet adapter, then refreshes the
 * count and the done button. Done returns the list to the caller when type is "product". Otherwise
 * it sends the item ids through saveProducts and returns only a products_added flag. bindViews
 * must run before anything touches a view, and the adapters must exist before the incoming
 * selection is copied into them.
 */
package com.drarorix.store.ui.activities.product

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetBrandProductSearchResponse
import com.drarorix.store.model.GetBrandsResponse
import com.drarorix.store.model.brandwisesearchmodels.AddPayload
import com.drarorix.store.util.sharedPreference

class BrandwiseSearchActivity : AppCompatActivity(), BrandsAdapter.OnCategorySelectedListener,
    SearchBrandAdapter.OnCategorySelectedListener, TaggedBrandProductsAdapter.TaggedProductsListener, BrandSelectedProductsBottomSheetAdapter.onBrandProductInteraction {

    var rvAllProducts: RelativeLayout? = null

    var searchEditText: EditText? = null
    private var emptyText: TextView? = null
    private var emptyLayout: ConstraintLayout? = null
    private var allBrandsRV: RecyclerView? = null
    private var searchedBrandRV: RecyclerView? = null
    private var selectedProductsRV: RecyclerView? = null
    /**
     * Replaced in onCreate by the ViewModelProvider instance. loadBrands and the done handler read
     * this field, so they use that provider-owned instance.
     */
    var brandViewModel = BrandViewModel()
    /**
     * Page index shared by the first brand load (0 at that point) and the search paging. Typing
     * resets it to 0, and each bottom-of-list scroll adds one.
     */
    var currentPage: Int = 0
    /**
     * True while a next-page search request is pending, so further scroll events don't request the
     * same page again.
     */
    private var loading = false
    private var token: String? = null
    /**
     * Page size passed with the single brand list request; only the first page of brands is
     * loaded.
     */
    var size: Int = 100
    /**
     * Only the exact value "product" changes behaviour: it picks the launcher, forwards the type
     * extra and makes done return the list instead of saving it.
     */
    var type: String = ""
    var close: TextView? = null
    var done: TextView? = null
    var loadingScreen: View? = null
    /**
     * The current selection. Result callbacks replace the whole list object, while deletions
     * remove items from it in place.
     */
    private var selectedCatalogList = ArrayList<AddPayload>()
    /**
     * Filled with each selected item's id just before the save request in the non-product done
     * path.
     */
    private var selectedProductsIds = arrayListOf<String>()
    private var selectedProductsLayout: ConstraintLayout? = null
    var progressBar: ProgressBar? = null
    var addedCount: TextView? = null
    var addedText: TextView? = null
    private var searchBrandProductsAdapter: SearchBrandAdapter? = null
    private var selectedProductsListAdapter: TaggedBrandProductsAdapter? = null
    private var selectedProductsBottomSheetAdapter: BrandSelectedProductsBottomSheetAdapter? = null
    /**
     * Set from a returned product_tagged extra; when true, this screen finishes at once and passes
     * the selection on to its caller.
     */
    var productTagged = false
    /**
     * Rebuilt with a fresh inflated view each time the selection strip is tapped.
     */
    private var selectedProductsDialog : BottomSheetDialog? = null
    private var noOfAddedProductTv : TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brandwise_search)
        bindViews()
        // Read once here; the non-product done path dereferences it with !!, so it must be present
        // by then.
        token = sharedPreference.getToken(this)

        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type").toString()
        }

        // Runs before any incoming selection is read, so the strip is hidden and done is gray and
        // disabled until a selection exists.
        checkDoneButton()
        // Hands the current selection to the all-products screen. In the product case it also
        // forwards the type and routes the result to selectedProductsListener instead of
        // selectedFeaturedProductListener.
        rvAllProducts?.setOnClickListener {
            if (type == "product") {
                val intent = Intent(this, AllProductsSearchActivity::class.java)
                intent.putExtra("Selected_Products", selectedCatalogList)
                intent.putExtra("type", "product")
                selectedProductsListener.launch(intent)
            } else {
                val intent = Intent(this, AllProductsSearchActivity::class.java)
                intent.putExtra("Selected_Products", selectedCatalogList)
                selectedFeaturedProductListener.launch(intent)
            }
        }
        close?.setOnClickListener {
            finish()
        }
        done?.setOnClickListener {
            // Disabled at once so a second tap cannot return twice or start another save while the
            // first is pending.
            done?.isEnabled = false
            if (type == "product") {
                val intent = Intent()
                intent.putExtra("Selected_Products", selectedCatalogList)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                loadingScreen?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                // Converts the selection to a list of ids, e.g. three selected items give three
                // ids in the same order.
                for (catalog in selectedCatalogList) {
                    selectedProductsIds.add(catalog.id)
                }
                val body = SaveProductBody(selectedProductsIds)
                brandViewModel.saveProducts(token!!, body).observe(this@BrandwiseSearchActivity) {
                    // Keep the loading screen up briefly before returning the result
                    Handler(Looper.getMainLooper()).postDelayed({
                        val intent = Intent()
                        // Both outcomes return RESULT_OK, so the caller must read products_added,
                        // not the result code, to tell whether saving succeeded.
                        if (it.success) {
                            intent.putExtra("products_added", true)
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            intent.putExtra("products_added", false)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }, 2000)
                }
            }
        }
        // The click handlers above read brandViewModel only when clicked, so they see this
        // instance rather than the one created at field initialisation.
        brandViewModel = ViewModelProvider(this)[BrandViewModel::class.java]
        val brandsAdapter: BrandsAdapter =
            BrandsAdapter(this, ArrayList(), this)
        selectedProductsListAdapter =
            TaggedBrandProductsAdapter(
                this,
                ArrayList(),
                this
            )
        selectedProductsBottomSheetAdapter =
            BrandSelectedProductsBottomSheetAdapter(
                this,
                ArrayList(),
                this
            )
        searchBrandProductsAdapter =
            SearchBrandAdapter(this, ArrayList(), this)
        allBrandsRV?.adapter = brandsAdapter
        searchedBrandRV?.adapter = searchBrandProductsAdapter
        selectedProductsRV?.adapter = selectedProductsListAdapter
        loadBrands(brandsAdapter)
        setEditTextListener()

        // The incoming list becomes the selection itself. Both adapters receive its elements,
        // which keeps their sizes equal to the selection's size.
        if (intent.hasExtra("Selected_Products")) {
            selectedCatalogList =
                intent.getSerializableExtra("Selected_Products") as ArrayList<AddPayload>
            selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
            selectedProductsListAdapter?.notifyDataSetChanged()

            selectedProductsBottomSheetAdapter?.dataset?.addAll(selectedCatalogList)
            selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

            showSelectedProductCount()
            checkDoneButton()
        }

    }

    /**
     * Shows the selection strip and enables done (black) only when at least one item is selected;
     * with zero items it hides the strip and grays out done.
     */
    private fun checkDoneButton() {
        if (selectedCatalogList.size != 0) {
            selectedProductsLayout?.visibility = View.VISIBLE
            done?.isEnabled = true
            done?.setTextColor(ContextCompat.getColor(this, R.color.black))
        } else {
            selectedProductsLayout?.visibility = View.GONE
            done?.isEnabled = false
            done?.setTextColor(ContextCompat.getColor(this, R.color.gray))
        }
    }

    /**
     * Handles results in the product flow. A missing result or a non-OK code leaves the current
     * selection unchanged.
     */
    private var selectedProductsListener: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            if (it.data != null) {
                Log.d(
                    javaClass.simpleName,
                    "on activity result: " + it.data!!.getSerializableExtra("Selected_Products")
                )
                // Defaults to false when the child did not send the flag, so the screen stays open
                // and only refreshes.
                productTagged = it.data!!.getBooleanExtra("product_tagged", false)
                selectedCatalogList =
                    it.data!!.getSerializableExtra("Selected_Products") as ArrayList<AddPayload>
                // When a product was tagged, the selection is returned straight to this screen's
                // caller with products_added true, skipping the done button.
                if (productTagged) {
                    val intent = Intent()
                    intent.putExtra("Selected_Products", selectedCatalogList)
                    intent.putExtra("products_added", true)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                // Both adapters are cleared before refilling, so they mirror the returned list
                // exactly instead of appending to their old contents.
                run {
                    selectedProductsListAdapter?.dataSet?.clear()
                    selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
                    selectedProductsListAdapter?.notifyDataSetChanged()

                    selectedProductsBottomSheetAdapter?.dataset?.clear()
                    selectedProductsBottomSheetAdapter?.dataset?.addAll(selectedCatalogList)
                    selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

                    showSelectedProductCount()
                    checkDoneButton()
                }
            }

        }
    }

    /**
     * Same handling as selectedProductsListener; it is used for launches outside the product flow,
     * which send no type extra.
     */
    private var selectedFeaturedProductListener: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == RESULT_OK) {
                if (it.data != null) {
                    Log.d(
                        javaClass.simpleName,
                        "on activity result: " + it.data!!.getSerializableExtra("Selected_Products")
                    )
                    productTagged = it.data!!.getBooleanExtra("product_tagged", false)
                    selectedCatalogList = it.data!!.getSerializableExtra("Selected_Products") as java.util.ArrayList<AddPayload>
                    if (productTagged) {
                        val intent = Intent()
                        intent.putExtra("Selected_Products", selectedCatalogList)
                        intent.putExtra("products_added", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    run {
                        selectedProductsListAdapter?.dataSet?.clear()
                        selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
                        selectedProductsListAdapter?.notifyDataSetChanged()
                        selectedProductsBottomSheetAdapter?.dataset?.clear()
                        selectedProductsBottomSheetAdapter?.dataset?.addAll(selectedCatalogList)
                        selectedProductsBottomSheetAdapter?.notifyDataSetChanged()
                        showSelectedProductCount()
                        checkDoneButton()
                    }
                }
            }
        }

    private fun setEditTextListener() {
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Search starts from three characters; shorter input shows the full brand list
                if (s!!.length >= 3) {
                    allBrandsRV?.visibility = View.GONE
                    searchedBrandRV?.visibility = View.VISIBLE
                    // A new query or a return to the full list always restarts paging from the
                    // first page.
                    currentPage = 0
                    callSearchApi(s.toString(), true)
                } else {
                    searchedBrandRV?.visibility = View.GONE
                    allBrandsRV?.visibility = View.VISIBLE
                    currentPage = 0
                    // Drops earlier search results so a later query of three characters or more
                    // starts from an empty list.
                    searchBrandProductsAdapter?.dataSet?.clear()
                    emptyLayout?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    /**
     * Fetches one page of brands matching the text into the search adapter. filterBysearch is true
     * for typing and false for scroll paging, and it only affects rollback on failure.
     */
    private fun callSearchApi(string: String, filterBysearch: Boolean) {
        // ViewModelProvider returns the activity's existing BrandViewModel, so this local and the
        // field refer to the same instance.
        val brandViewModel = ViewModelProvider(this)[BrandViewModel::class.java]
        brandViewModel.getBrandSearchedProducts(string, currentPage)
            .observe(this) { getGetBrandProductSearchResponse ->
                if (string != searchEditText?.text?.toString()) return@observe
                loading = false
                // A failed page load while scrolling undoes the increment, e.g. page 2 fails and
                // currentPage goes back to 1, so the next scroll retries page 2.
                if (!getGetBrandProductSearchResponse.success && !filterBysearch) currentPage--
                if (getGetBrandProductSearchResponse.success) {
                    // Page 0 replaces earlier results; later pages append to them.
                    if (currentPage == 0) {
                        searchBrandProductsAdapter?.dataSet?.clear()
                    }
                    if (getGetBrandProductSearchResponse.payload != null) {
                        searchBrandProductsAdapter?.dataSet?.addAll(getGetBrandProductSearchResponse.payload!!)
                        searchBrandProductsAdapter?.notifyDataSetChanged()
                        // Reattaches the scroll listener with the latest query so paging requests
                        // the same text.
                        attachProductRecyclerViewListener(string)
                    }
                }
                // Runs after both success and failure, so an empty result or a failed first page
                // shows the message with the searched text.
                if (searchBrandProductsAdapter?.dataSet?.isEmpty() == true) {
                    emptyText?.text =
                        "No results were found for $string. Try searching for something else?"
                    emptyLayout?.visibility = View.VISIBLE
                } else {
                    emptyLayout?.visibility = View.GONE
                }
            }
    }


    /**
     * Loads brands once using currentPage at onCreate time (0) and size. A failed response or a
     * null payload leaves the list empty.
     */
    private fun loadBrands(brandsAdapter: BrandsAdapter) {
        brandViewModel.getBrand(token, currentPage, size).
        observe(this) {
            if (it.success && it.payload != null) {
                brandsAdapter.dataSet.addAll(it.payload)
                brandsAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun attachProductRecyclerViewListener(string: String) {
        // Loads the next page once the list is scrolled to the bottom
        searchedBrandRV?.clearOnScrollListeners()
        searchedBrandRV?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The loading flag is set before requesting and cleared when a response arrives,
                // so one bottom reach triggers only one page.
                if (!loading) {
                    if (!recyclerView.canScrollVertically(1)) {
                        loading = true
                        currentPage++
                        callSearchApi(string, false)
                    }
                }
            }
        })
    }


    /**
     * Looks up all views by id and sets their layout managers. It must run before any listener or
     * adapter is attached.
     */
    private fun bindViews() {
        searchEditText = findViewById(R.id.searchEditText)
        allBrandsRV =
            findViewById(R.id.rv_brands)
        searchedBrandRV =
            findViewById(R.id.searchedBrands)
        emptyLayout = findViewById(R.id.no_products_found_layout)
        emptyText =
            findViewById(R.id.empty_text)
        selectedProductsRV =
            findViewById(R.id.selected_products_recycler_view)
        rvAllProducts =
            findViewById(R.id.rv_all_products)
        close =
            findViewById(R.id.tv_close_brand_search)
        done =
            findViewById(R.id.tv_done_brand_search)
        loadingScreen = findViewById<View>(R.id.loadingScreen)
        progressBar = findViewById(R.id.progressBar2)
        selectedProductsLayout = findViewById(R.id.all_brands_selected_layout)
        addedCount = findViewById(R.id.all_count_tv)
        addedText = findViewById(R.id.all_added_tv)

        // The selected items show as a horizontal strip; both brand lists scroll vertically.
        selectedProductsRV?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        searchedBrandRV?.layoutManager = LinearLayoutManager(this)
        allBrandsRV?.layoutManager = LinearLayoutManager(this)

    }

    /**
     * Counts the strip adapter's items, which match the selection, so the count stays right after
     * deletions.
     */
    fun showSelectedProductCount() {
        addedCount?.text = selectedProductsListAdapter?.dataSet?.size.toString()

    }

    /**
     * Writes the bottom sheet heading: 0 gives "No products selected", 1 gives "Added 1 product",
     * 3 gives "Added 3 products". It does nothing until the dialog has set noOfAddedProductTv.
     */
    private fun showAddedProductsCounts(){

        var text = ""
        if (selectedCatalogList.size == 0) text = "No products selected"
        else if (selectedCatalogList.size == 1) text = "Added " + selectedCatalogList.size + " product"
        else text = "Added " + selectedCatalogList.size + " products"
        noOfAddedProductTv?.text = text

    }

    /**
     * Builds and shows the bottom sheet listing the selection. noOfAddedProductTv is assigned here
     * first, so the heading update that follows has a view to write to.
     */
    private fun initSelectedProductsDialog() {
        val bottomSheetView: View = LayoutInflater.from(this).inflate(
            R.layout.selected_products_bottom_sheet,
            null
        )
        selectedProductsDialog = BottomSheetDialog(
            this,
            R.style.BottomSheetDialogTheme
        )
        selectedProductsDialog?.setContentView(bottomSheetView)
        noOfAddedProductTv = bottomSheetView.findViewById(R.id.selected_product_heading)
        val productList = bottomSheetView.findViewById<RecyclerView>(R.id.selected_product_RV)
        // Reuses the activity's bottom sheet adapter, so deletions in the sheet update this same
        // dataset.
        productList.adapter = selectedProductsBottomSheetAdapter
        showAddedProductsCounts()
        selectedProductsDialog?.show()

    }

    /**
     * Opens the tapped brand's products with the current selection. Its result goes to the
     * listener that matches type, which replaces the selection on return.
     */
    override fun onCategorySelection(payload: GetBrandsResponse.Payload, itemView: View) {
        val intent = Intent(this, ShowBrandProductsActivity::class.java)
        intent.putExtra("brand_id", payload.id)
        intent.putExtra("brand_name", payload.name)
        intent.putExtra("Selected_Products", selectedCatalogList)
        if (type == "product") {
            intent.putExtra("type", "product")
            selectedProductsListener.launch(intent)
        } else {
            selectedFeaturedProductListener.launch(intent)
        }
    }

    /**
     * Same as selecting a listed brand, but for an item from the search results list.
     */
    override fun onCategorySelection(
        payload: GetBrandProductSearchResponse.Payload,
        itemView: View
    ) {
        val intent = Intent(this, ShowBrandProductsActivity::class.java)
        intent.putExtra("brand_id", payload.id)
        intent.putExtra("brand_name", payload.name)
        intent.putExtra("Selected_Products", selectedCatalogList)
        if (type == "product") {
            intent.putExtra("type", "product")
            selectedProductsListener.launch(intent)
        } else {
            selectedFeaturedProductListener.launch(intent)
        }
    }

    /**
     * Removes the first item equal to item from the selection and both adapters, then updates both
     * counters. The position argument is not used.
     */
    override fun onClickDeleteInBottomSheet(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogList.remove(item)
        selectedProductsListAdapter?.dataSet?.remove(item)
        selectedProductsListAdapter?.notifyDataSetChanged()

        selectedProductsBottomSheetAdapter?.dataset?.remove(item)
        selectedProductsBottomSheetAdapter?.notifyDataSetChanged()
        showAddedProductsCounts()
        showSelectedProductCount()
        // When the last item is removed, the done button is disabled and the now-empty sheet is
        // closed.
        if (selectedCatalogList.size==0)
        {
            checkDoneButton()
            selectedProductsDialog?.dismiss()
        }
    }

    /**
     * Removal from the horizontal strip. It keeps the selection and both adapters in step and
     * re-checks done after every removal.
     */
    override fun onClickDelete(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogList.remove(item)
        selectedProductsListAdapter?.dataSet?.remove(item)
        selectedProductsListAdapter?.notifyDataSetChanged()

        selectedProductsBottomSheetAdapter?.dataset?.remove(item)
        selectedProductsBottomSheetAdapter?.notifyDataSetChanged()
        showSelectedProductCount()
        checkDoneButton()
    }

    /**
     * Tapping the selection strip opens the bottom sheet with the full list.
     */
    override fun onClickProduct() {
        initSelectedProductsDialog()
    }


}
