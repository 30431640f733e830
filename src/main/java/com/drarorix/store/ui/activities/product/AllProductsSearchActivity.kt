/*
 * Lets the user search the product catalog, pick products from the results and hand the picked
 * list back to the calling screen as the activity result. Typing three or more characters fetches
 * page 0 of results into a two-column grid, and scrolling to the bottom fetches the next page for
 * the same query. Every pick or removal updates selectedCatalogList and mirrors it into three
 * adapters: the horizontal strip, the bottom sheet and the id set that marks picks in the grid.
 * Done either returns the list at once or, for types other than "product", saves the ids through
 * BrandViewModel first and returns two seconds after the reply arrives.
 */
package com.drarorix.store.ui.activities.product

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

/**
 * Acts as the click listener for the search grid, the selected-products strip and the bottom
 * sheet, so every selection change arrives through this activity.
 */
class AllProductsSearchActivity : AppCompatActivity(), BrandProductAdapter.OnCategorySelectedListener,
    TaggedBrandProductsAdapter.TaggedProductsListener, BrandSelectedProductsBottomSheetAdapter.onBrandProductInteraction {

    private var emptyLayout: ConstraintLayout? = null
    private var emptyText: TextView? = null
    private var selectedProductLayout: ConstraintLayout? = null
    private var brandProductsAdapter: BrandProductAdapter? = null
    /**
     * The selection; it is the list returned to the caller and the list copied into both selection
     * adapters.
     */
    private var selectedCatalogList: ArrayList<AddPayload> = ArrayList()
    /**
     * Filled from selectedCatalogList only when Done saves, to build the SaveProductBody.
     */
    private var selectedProductsIds: ArrayList<String> = ArrayList()
    private var selectedItemsRecyclerView: RecyclerView? = null
    private var selectedProductsListAdapter: TaggedBrandProductsAdapter? = null
    private var selectedProductsBottomSheetAdapter: BrandSelectedProductsBottomSheetAdapter? = null
    private var selectedProductsDialog: BottomSheetDialog? = null
    private var noOfAddedProductTv: TextView?=null
    var brandViewModel: BrandViewModel = BrandViewModel()
    private var token: String? = null
    /**
     * Set while a page request is pending so the scroll listener does not fire a second request
     * for the same page.
     */
    private var loading: Boolean = false
    /**
     * Zero-based page index of the current query; reset to 0 whenever the query text changes.
     */
    var currentPage = 0
    var selectedProductCount: TextView? = null
    private var done: TextView? = null
    private var back: TextView? = null
    private var searchEditText: EditText? = null
    private var brandNameTv: TextView?=null
    /**
     * Comes from the "type" extra; the value "product" makes Done skip the save request.
     */
    var type = ""
    private var searchedProductRv: RecyclerView? = null
    var loadingScreen: View? = null
    var progressBar:ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_brand_products)

        // Views must be bound first, because attachProductAdapter puts its adapter on
        // selectedItemsRecyclerView and sets the count text.
        bindViews()
        attachProductAdapter()

        brandProductsAdapter = BrandProductAdapter(this, ArrayList(), ArrayList(), this)
        searchedProductRv?.adapter = brandProductsAdapter

        setEditTextListener()

        // Without the extra, type stays empty, so Done takes the save path.
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type").toString()
        }

        // Returns the current selection without the "product_tagged" flag, the same result
        // onBackPressed gives.
        back?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("Selected_Products", selectedCatalogList)
            setResult(RESULT_OK, intent)
            finish()
        }

        token = sharedPreference.getToken(this)
        brandViewModel = ViewModelProvider(this)[BrandViewModel::class.java]

        done?.setOnClickListener {
            // Blocks a second tap while the save request and its two-second delay are pending.
            done?.isClickable = false

            if(type == "product") {
                val intent = Intent()
                intent.putExtra("Selected_Products", selectedCatalogList)
                intent.putExtra("product_tagged", true)
                setResult(RESULT_OK, intent)
                finish()
            }else{

                loadingScreen?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE

                // Ids are collected only here, so the save body matches the selection at the
                // moment Done was tapped.
                for (i in selectedCatalogList){
                    selectedProductsIds.add(i.id)
                }

                val list = SaveProductBody(selectedProductsIds)
                // The result intent is built only after the save reply arrives; "products_added"
                // records whether the save succeeded.
                brandViewModel.saveProducts(token!!, list).observe(this) { it ->

                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            val intent = Intent()
                            intent.putExtra("Selected_Products", selectedCatalogList)
                            intent.putExtra("product_tagged", true)

                            if (it.success) {
                                intent.putExtra("products_added", true)
                            } else {
                                intent.putExtra("products_added", false)
                            }

                            setResult(RESULT_OK, intent)
                            finish()
                        },
                        2000 // value in milliseconds
                    )
                }
            }
        }

        // Seeds the selection from the caller's list: the search grid marks these ids, both
        // selection adapters list them and the count and Done state are refreshed.
        if (intent.extras != null) {
            val bundle = intent.getSerializableExtra("Selected_Products") as? ArrayList<AddPayload>
            selectedCatalogList = bundle!!
            if (selectedCatalogList != null) {
                addProductsIds()

                selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
                selectedProductsListAdapter?.notifyDataSetChanged()

                selectedProductsBottomSheetAdapter?.dataset?.addAll(selectedCatalogList)
                selectedProductsBottomSheetAdapter?.notifyDataSetChanged()

                showSelectedProductCount()
                checkDoneBtn()
            }

        }
    }

    /**
     * Copies the ids of the seeded selection into the search adapter, which uses them to show
     * which results are already picked.
     */
    private fun addProductsIds() {
        val list = ArrayList<String>()
        for (e in selectedCatalogList) {
            list.add(e.id)
        }
        brandProductsAdapter?.selectedCatalogListIds?.addAll(list)
        brandProductsAdapter?.notifyDataSetChanged()
    }

    private fun setEditTextListener() {
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Queries shorter than three characters never reach the server; for example "ab"
                // empties and hides the results, while "abc" requests page 0.
                if (s.length >= 3) {
                    // A changed query starts again from the first page
                    currentPage = 0
                    callSearchApi(s.toString(),true)
                    searchedProductRv?.visibility = View.VISIBLE
                } else {
                    currentPage = 0
                    brandProductsAdapter?.dataSet?.clear()
                    searchedProductRv?.visibility = View.GONE
                    emptyLayout?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * The ViewModelProvider lookup returns the activity-scoped BrandViewModel, so this is the same
     * instance onCreate stores.
     */
    private fun callSearchApi(searchKey: String, doNotClearFirst : Boolean) {
        val brandViewModel = ViewModelProvider(this)[BrandViewModel::class.java]
        loading = true
        brandViewModel.getAllProducts(searchKey,currentPage).observe(this) {
            // A reply for a query that is no longer in the search box is dropped
            if (searchEditText?.text?.toString() != searchKey) {
                return@observe
            }
            loading = false
            // A failed next-page request (doNotClearFirst false) moves the page back, so the next
            // scroll asks for it again; for example, if page 2 fails, currentPage goes from 2 to 1
            // and the next scroll requests 2 again.
            if (!it.success && !doNotClearFirst) currentPage--
            if (it.success) {
                // Page 0 replaces the old results, while later pages are appended to them.
                if (currentPage == 0) {
                    brandProductsAdapter?.dataSet?.clear()
                }
                if (it.payload != null && it.payload.catalog != null) {
                    brandProductsAdapter?.dataSet?.addAll(it.payload.catalog)
                    brandProductsAdapter?.notifyDataSetChanged()
                    // The scroll listener is attached again after each successful page so that it
                    // carries this reply's query.
                    attachProductRecyclerViewListener(searchKey)
                }
            }

            // The empty message shows only when no results are held, including after a failed
            // first page.
            if(brandProductsAdapter?.dataSet?.isEmpty() == true){
                emptyText?.text = "No results were found for '$searchKey'. Try searching for something else?"
                emptyLayout?.visibility = View.VISIBLE
            }else{
                emptyLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Loads the next page when the grid cannot scroll further down and no request is pending.
     */
    private fun attachProductRecyclerViewListener(searchKey: String) {
        // Only the latest query may load further pages
        searchedProductRv?.clearOnScrollListeners()
        searchedProductRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    currentPage++
                    callSearchApi(searchKey,false)
                }
            }
        })
    }

    /**
     * Runs before the incoming extras are read, while selectedCatalogList is still empty, so both
     * adapters start empty and onCreate fills them later.
     */
    private fun attachProductAdapter() {
        selectedProductCount?.text = "0"

        selectedProductsListAdapter = TaggedBrandProductsAdapter(this, ArrayList(), this)
        selectedProductsBottomSheetAdapter = BrandSelectedProductsBottomSheetAdapter(this, ArrayList(), this)

        // selectedCatalogList is still empty at this point, so these two calls add nothing.
        selectedProductsListAdapter?.dataSet?.addAll(selectedCatalogList)
        selectedProductsBottomSheetAdapter?.dataset?.addAll(selectedCatalogList)

        selectedItemsRecyclerView?.adapter = selectedProductsListAdapter
    }

    private fun bindViews() {
        selectedProductLayout = findViewById(R.id.selected_layout)
        selectedProductLayout?.visibility = View.GONE
        emptyLayout = findViewById(R.id.no_products_found_layout)
        emptyText = findViewById(R.id.empty_text)

        searchedProductRv = findViewById(R.id.rv_products_searched)
        // Search results use a two-column grid; the selected items use a horizontal strip below.
        searchedProductRv?.layoutManager = GridLayoutManager(this, 2)
        searchEditText = findViewById(R.id.searchEditText)

        selectedProductCount = findViewById(R.id.count_tv)
        back = findViewById(R.id.tv_back_brand_product)
        done = findViewById(R.id.tv_save_products)

        loadingScreen = findViewById(R.id.loadingScreen)
        progressBar = findViewById(R.id.progressBar2)

        selectedItemsRecyclerView = findViewById(R.id.selected_recycler_view)
        selectedItemsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * The count shown comes from the strip adapter's list, not from selectedCatalogList, so the
     * two must be kept in step.
     */
    fun showSelectedProductCount() {
        selectedProductCount?.text = selectedProductsListAdapter?.dataSet?.size.toString()
    }

    /**
     * Reads the count label, so showSelectedProductCount must run first; a label of "0" hides the
     * selection bar and greys out and disables Done.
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
     * A new bottom sheet is inflated on every call, but each one reuses the same bottom-sheet
     * adapter and its list.
     */
    private fun initSelectedProductsDialog() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.selected_products_bottom_sheet, null)
        selectedProductsDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        selectedProductsDialog?.setContentView(view)

        noOfAddedProductTv = view.findViewById(R.id.selected_product_heading)

        //items recyclerview
        val selectedProductsRV: RecyclerView = view.findViewById(R.id.selected_product_RV)
        selectedProductsRV.adapter = selectedProductsBottomSheetAdapter

        showAddedProductsCounts()

        selectedProductsDialog?.show()
    }

    /**
     * Builds the heading from the selection size: 0 gives "No products selected", 1 gives "Added 1
     * product" and 3 gives "Added 3 products".
     */
    private fun showAddedProductsCounts(){
        val addedProductsString:String = if(selectedCatalogList.size == 0){
            "No products selected"
        }else if (selectedCatalogList.size == 1){
            "Added ${selectedCatalogList.size} product"
        }else{
            "Added ${selectedCatalogList.size} products"
        }

        noOfAddedProductTv?.text = addedProductsString
    }

    /**
     * Toggles a tapped result: an id not yet selected is added everywhere, and an id already
     * present is removed.
     */
    override fun onCategorySelection(payload: AddPayload, holder: BrandProductAdapter.MyViewHolder) {

        var contains = false
        // Duplicates are detected by id, so a result object that differs but has the same id
        // counts as already selected.
        for (e in selectedCatalogList) {
            if (e.id== payload.id) {
                contains = true
            }
        }
        if (!contains) {
            selectedCatalogList?.add(payload)
            selectedProductsListAdapter?.dataSet?.add(payload)
            selectedProductsBottomSheetAdapter?.dataset?.add(payload)

            brandProductsAdapter?.selectedCatalogListIds?.add(payload.id)

            selectedProductsBottomSheetAdapter?.notifyDataSetChanged()
            selectedProductsListAdapter?.notifyDataSetChanged()
            brandProductsAdapter?.notifyDataSetChanged()

            showSelectedProductCount()
            showAddedProductsCounts()
            checkDoneBtn()
        } else {
            // Removal passes the payload object to remove(), so it depends on AddPayload equality,
            // while the id set is cleared by id.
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
     * Deleting from the bottom sheet does the same removal across all lists; the sheet closes and
     * Done is re-checked only when the selection becomes empty.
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
     * Removal from the horizontal strip; unlike the sheet delete, it always re-checks the Done
     * button.
     */
    override fun onClickDelete(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogList.remove(item)
        selectedProductsListAdapter?.dataSet?.remove(item)
        selectedProductsBottomSheetAdapter?.dataset?.remove(item)
        brandProductsAdapter?.selectedCatalogListIds?.remove(item.id)

        selectedProductsListAdapter?.notifyDataSetChanged()
        selectedProductsBottomSheetAdapter?.notifyDataSetChanged()
        brandProductsAdapter?.notifyDataSetChanged()

        showSelectedProductCount()
        checkDoneBtn()
    }

    /**
     * Tapping the strip opens the bottom sheet listing every selected product.
     */
    override fun onClickProduct() {
        initSelectedProductsDialog()
    }

    /**
     * System back returns the current selection with RESULT_OK, so picks are kept even without
     * tapping Done.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("Selected_Products", selectedCatalogList)
        setResult(RESULT_OK, intent)
        finish()
    }
}
