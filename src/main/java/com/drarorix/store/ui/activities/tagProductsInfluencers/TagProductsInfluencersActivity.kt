/*
 * Lets the user pick products or creators to tag and hands the picks back to the calling screen as
 * a result. An intent extra chooses the mode, and an optional list seeds the starting selection.
 * Typing three or more characters runs a search through SearchViewModel and fills the results
 * list. Product results load more pages as the list is scrolled to the bottom. Tapping a result's
 * add button toggles it in a selection list; that list is shared with the search adapter and
 * mirrored in a horizontal strip of tagged items, which decides whether the done button is
 * enabled.
 */
package com.drarorix.store.ui.activities.tagProductsInfluencers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse.Catalog
import com.drarorix.store.model.GetSearchResultResponse.Influencer
import com.drarorix.store.ui.activities.home.fragment.search.SearchViewModel
import com.drarorix.store.ui.activities.home.fragment.search.adapters.SearchInfluencerAdapter
import com.drarorix.store.ui.activities.home.fragment.search.adapters.SearchProductAdapter
import com.drarorix.store.ui.activities.scheduleLive.TaggedInfluencerAdapter
import com.drarorix.store.ui.activities.scheduleLive.TaggedProductsAdapter
import com.drarorix.store.util.sharedPreference

/**
 * Acts as the listener for all four adapters it creates, so row add-button taps and strip delete
 * taps all come back here to update one selection list per mode.
 */
class TagProductsInfluencersActivity : AppCompatActivity(), SearchProductAdapter.ProductTagListener,
    SearchInfluencerAdapter.InfluencerAdapterListener,
    TaggedProductsAdapter.TaggedProductsListener, TaggedInfluencerAdapter.TaggedInfluencerListener {

    /**
     * Any value other than "product", including a missing extra, runs the creator mode.
     */
    private var type: String? = null

    /**
     * After the adapter is attached this holds the same list instance as
     * searchProductAdapter.selectedCatalogLists, and the toggle and delete handlers assign it back
     * after each change, so edits through either name stay in step.
     */
    private var selectedCatalogList = arrayListOf<Catalog>()
    /**
     * Shares its list instance with searchInfluencerAdapter.selectedInfluencerList once seeded or
     * toggled, and is what onClickDone returns in creator mode.
     */
    private var selectedInfluencerList = arrayListOf<Influencer>()
    private var searchProductAdapter: SearchProductAdapter? = null
    private var searchInfluencerAdapter: SearchInfluencerAdapter? = null
    private var selectedProductsAdapter: TaggedProductsAdapter? = null
    private var selectedInfluencerAdapter: TaggedInfluencerAdapter? = null
    private var selectedItemsRecyclerView: RecyclerView? = null

    private var searchEditText: EditText? = null
    private var recyclerView: RecyclerView? = null
    private var doneBtn: ImageButton? = null
    private var emptyLayoutImage: ImageView? = null
    private var emptyLayoutTitleTv: TextView? = null
    private var emptyLayoutMessageTv: TextView? = null
    private var emptyLayoutActionBtn: Button? = null
    private var toolbar: Toolbar? = null
    private var emptyLayout: CoordinatorLayout? = null
    private var selectedLayout: ConstraintLayout? = null
    private var itemCountTv: TextView? = null


    /**
     * Zero-based page index sent with each search; only product mode moves it past zero.
     */
    private var currentPage = 0
    /**
     * True while a search is in flight; the scroll listener checks it so reaching the bottom does
     * not fire a second page request before the first answers.
     */
    private var loading = false
    /**
     * Raised on every request. Only the response to the latest request is applied.
     */
    private var searchGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_products_influencers)
        bindViews()

        type = intent.getStringExtra("type")
        // Product mode starts with the empty layout visible, showing the search prompt that
        // bindViews set.
        if (type == "product") {
            emptyLayout?.visibility = View.VISIBLE
            recyclerView?.layoutManager = LinearLayoutManager(this)
            attachProductAdapter()
        } else {
            // Only creator mode changes the header; product mode keeps whatever the layout
            // defines.
            findViewById<TextView>(R.id.nameHeaderTv).text = "Tag Creators"
            recyclerView?.layoutManager = LinearLayoutManager(this)
            attachInfluencerAdapter()
        }

        // The action button sits inside the empty layout and stays hidden until a product search
        // has answered. It opens an email compose screen with the stored username as the subject.
        emptyLayoutActionBtn?.setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:creators@store.example")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@store.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, sharedPreference.getData(this, "username"))

            // If no installed app can handle the email intent, the tap does nothing.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }


        setEditTextListener()
    }

    /**
     * Builds the creator search adapter and the tagged-creators strip adapter. Any creators passed
     * in under "influencers" are placed in both, and in the search adapter's selected list, so
     * they show as ticked before any search.
     */
    private fun attachInfluencerAdapter() {
        searchInfluencerAdapter = SearchInfluencerAdapter(this, arrayListOf(), this).apply {
            this.isCalledByTagInfluencer = true
        }
        selectedInfluencerAdapter = TaggedInfluencerAdapter(this, arrayListOf(), this)
        if (intent.hasExtra("influencers")) {
            // The extra must be an ArrayList of Influencer; the cast throws on anything else.
            selectedInfluencerList = intent.getSerializableExtra("influencers") as ArrayList<Influencer>
            searchInfluencerAdapter?.selectedInfluencerList = selectedInfluencerList
            searchInfluencerAdapter?.dataSet?.addAll(selectedInfluencerList)
            selectedInfluencerAdapter?.dataSet?.addAll(selectedInfluencerList)
            // Sets the count, strip visibility and done button from the seeded list.
            enableDoneBtn()
        }
        recyclerView?.adapter = searchInfluencerAdapter
        selectedItemsRecyclerView?.adapter = selectedInfluencerAdapter

    }

    /**
     * Search runs on every keystroke once the text has at least three characters. For example,
     * typing "sho" sends a fresh page-0 query, and each extra letter sends another one.
     */
    private fun setEditTextListener() {
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length >= 3) {
                    callSearchApi(s.toString(), true)
                } else {
                    // Raising the generation makes any reply still in flight be ignored. Otherwise
                    // a slow reply could refill the list after the user has cleared the query.
                    searchGeneration++
                    loading = false
                    // Removes the paging listener so scrolling the emptied list cannot request
                    // another page of the old query.
                    recyclerView?.clearOnScrollListeners()
                    if (type == "product") {
                        currentPage = 0
                        // Pushes the current selection back to the adapter before clearing, so
                        // ticks are right when new results arrive.
                        searchProductAdapter?.selectedCatalogLists = selectedCatalogList
                        searchProductAdapter?.dataSet?.clear()
                        recyclerView?.removeAllViews()
                        searchProductAdapter?.notifyDataSetChanged()
                    } else {
                        currentPage = 0
                        searchInfluencerAdapter?.selectedInfluencerList = selectedInfluencerList
                        searchInfluencerAdapter?.dataSet?.clear()
                        recyclerView?.removeAllViews()
                        searchInfluencerAdapter?.notifyDataSetChanged()
                    }
                }
            }

        })
    }

    /**
     * clearFirst is true for a new query and false when the scroll listener asks for the next
     * page. Each call takes a fresh generation number, and its observer acts only if no later call
     * or clear has happened since.
     */
    private fun callSearchApi(query: String, clearFirst: Boolean) {
        // Returns the same SearchViewModel for this activity on every call.
        val viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        val generation = ++searchGeneration
        if (type == "product") {
            // A new query restarts at page 0 and empties the list at once, so old results do not
            // linger while the request runs.
            if (clearFirst) {
                currentPage = 0
                searchProductAdapter?.dataSet?.clear()
                searchProductAdapter?.notifyDataSetChanged()
            }
            loading = true
            // Each call observes a new LiveData tied to this activity's lifecycle. Observers from
            // older calls stay attached but return early on the generation check.
            viewModel.getSearchResultCatalog(query, currentPage).observe(this) {
                if (generation != searchGeneration) return@observe
                loading = false
                // On the first product reply the empty state switches from the search prompt to
                // the not-found message and shows the action button, so an empty result offers the
                // email option.
                emptyLayoutImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_orders))
                emptyLayoutTitleTv?.text = "Could not find any products."
                emptyLayoutActionBtn?.text = "Reach out to us."
                emptyLayoutActionBtn?.visibility = View.VISIBLE
                if (it.success) {
                    if (type == "product" && it.payload?.catalog != null) {
                        searchProductAdapter?.selectedCatalogLists = selectedCatalogList
                        // Page 0 replaces the list and later pages append. For example, page 0
                        // with 20 items followed by page 1 with 20 leaves 40 rows.
                        if (currentPage == 0) {
                            searchProductAdapter?.dataSet?.clear()
                        }
                        searchProductAdapter?.dataSet?.addAll(it.payload.catalog)
                        searchProductAdapter?.notifyDataSetChanged()
                        // Re-attached after each page so the scroll listener always holds the
                        // query that produced the rows on screen.
                        attachProductRecyclerViewListener(query)
                    }
                    // Steps the page back after a null or empty page. For example, an empty page 3
                    // sets currentPage to 2, and the next scroll to the bottom asks for page 3
                    // again.
                    if (it.payload?.catalog.isNullOrEmpty()) {
                        currentPage--
                    }
                    // Empty-state visibility follows the adapter's whole data set, not just this
                    // page, and is only updated on a successful reply.
                    if (searchProductAdapter != null && searchProductAdapter?.dataSet != null && searchProductAdapter?.dataSet!!.isEmpty()) {
                        /* Show empty layout */
                        emptyLayout?.visibility = View.VISIBLE
                    } else {
                        emptyLayout?.visibility = View.GONE
                    }
                }
            }
        } else {
            loading = true
            // Creator search has no paging: each successful reply replaces the whole result list
            // with its payload.
            viewModel.getSearchResultInfluencer(query, currentPage).observe(this) {
                if (generation != searchGeneration) return@observe
                loading = false
                if (it.success && it.payload != null) {
                    searchInfluencerAdapter?.selectedInfluencerList = selectedInfluencerList
                    searchInfluencerAdapter?.dataSet?.clear()
                    searchInfluencerAdapter?.dataSet?.addAll(it.payload)
                    searchInfluencerAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * canScrollVertically(1) is false once the list cannot move further down. Only then, with no
     * request pending, is the next page fetched under the same query.
     */
    private fun attachProductRecyclerViewListener(query: String) {
        // Only the latest query may drive paging
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    currentPage++
                    callSearchApi(query, false)
                }
            }
        })
    }

    /**
     * Mirrors attachInfluencerAdapter for products: the listener is set as a property rather than
     * passed in, and preselected items come from the "catalogs" extra.
     */
    private fun attachProductAdapter() {
        searchProductAdapter = SearchProductAdapter(this, arrayListOf()).apply {
            this.isCalledByTagProduct = true
        }
        searchProductAdapter?.listener = this
        selectedProductsAdapter = TaggedProductsAdapter(this, arrayListOf(), this)
        if (intent.hasExtra("catalogs")) {
            // The extra must be an ArrayList of Catalog; the cast throws on anything else.
            selectedCatalogList = intent.getSerializableExtra("catalogs") as ArrayList<Catalog>
            searchProductAdapter?.selectedCatalogLists = selectedCatalogList
            searchProductAdapter?.dataSet?.addAll(selectedCatalogList)
            selectedProductsAdapter?.dataSet?.addAll(selectedCatalogList)
            enableDoneBtn()
        }
        recyclerView?.adapter = searchProductAdapter
        selectedItemsRecyclerView?.adapter = selectedProductsAdapter
    }

    /**
     * Looks up all views and sets the empty layout's first state: a search prompt with no toolbar,
     * no message and no action button. The toolbar and action button are searched inside the empty
     * layout, not the whole screen.
     */
    private fun bindViews() {
        searchEditText = findViewById(R.id.searchEditText)
        recyclerView = findViewById(R.id.recyclerView)
        doneBtn = findViewById(R.id.done_btn)
        emptyLayout = findViewById(R.id.empty_layout_btn)
        emptyLayoutImage = findViewById(R.id.imageview)
        emptyLayoutTitleTv = findViewById(R.id.title_tv)
        emptyLayoutMessageTv = findViewById(R.id.textViewDescription)
        selectedLayout = findViewById(R.id.selected_layout)
        itemCountTv = findViewById(R.id.count_tv)

        toolbar = emptyLayout?.findViewById(R.id.toolbar)
        emptyLayoutActionBtn = emptyLayout?.findViewById(R.id.shopping_now_btn)

        toolbar?.visibility = View.GONE
        emptyLayoutMessageTv?.visibility = View.GONE
        emptyLayoutImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.empty_cart_panda))
        emptyLayoutTitleTv?.text = "Enter query to search products"
        emptyLayoutActionBtn?.visibility = View.GONE

        selectedItemsRecyclerView = findViewById(R.id.selected_recycler_view)
        // The tagged-items strip scrolls sideways under the search results.
        selectedItemsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
            false)
    }

    /**
     * Finishes without setting a result, so the caller gets the default cancelled result and no
     * list.
     */
    fun onClickBack(view: View) {
        finish()
    }


    /**
     * Returns the selection under the same key it was read from, so the caller can pass it back in
     * next time to resume editing.
     */
    fun onClickDone(view: View) {
        searchEditText?.clearFocus()
        val intent = Intent()

            if (type == "product") {
                intent.putExtra("catalogs", selectedCatalogList)
            }else{
                intent.putExtra("influencers", selectedInfluencerList)
            }

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Toggles a product in or out of the selection, using the list's contains and equals checks.
     * It updates the row's tick icon right away, keeps the shared selection and the strip in step,
     * and then refreshes both lists and the done button.
     */
    override fun onProductSelectAddBtn(catalogId: Catalog, holder: SearchProductAdapter.MyViewHolder) {
        if(selectedCatalogList.contains(catalogId)){
            holder.addImageView.setImageResource(R.drawable.ic_tick_disabled)
             searchProductAdapter?.selectedCatalogLists?.remove(catalogId)
            selectedCatalogList = searchProductAdapter?.selectedCatalogLists!!
            selectedProductsAdapter?.dataSet?.remove(catalogId)
        }else{
            holder.addImageView.setImageResource(R.drawable.ic_tick_enabled)
            searchProductAdapter?.selectedCatalogLists?.add(catalogId)
            selectedCatalogList = searchProductAdapter?.selectedCatalogLists!!
            selectedProductsAdapter?.dataSet?.add(catalogId)
        }

        searchProductAdapter?.notifyDataSetChanged()
        selectedProductsAdapter?.notifyDataSetChanged()

        enableDoneBtn()
    }

    /**
     * The done button is enabled, and the strip with its count shown, only while the current
     * mode's selection is non-empty.
     */
    private fun enableDoneBtn() {
        if (type == "product") {
            if (selectedCatalogList.isEmpty()) {
                selectedLayout?.visibility = View.GONE
                doneBtn?.setImageResource(R.drawable.ic_tick_disabled)
                doneBtn?.isEnabled = false
            } else {
                selectedLayout?.visibility = View.VISIBLE
                // Shows the number of tagged items, e.g. "3" after three picks.
                itemCountTv?.text = selectedCatalogList.size.toString()
                doneBtn?.setImageResource(R.drawable.ic_tick_enabled)
                doneBtn?.isEnabled = true
            }
        } else {
            if (selectedInfluencerList.isEmpty()) {
                selectedLayout?.visibility = View.GONE
                doneBtn?.setImageResource(R.drawable.ic_tick_disabled)
                doneBtn?.isEnabled = false
            } else {
                selectedLayout?.visibility = View.VISIBLE
                itemCountTv?.text = selectedInfluencerList.size.toString()
                doneBtn?.setImageResource(R.drawable.ic_tick_enabled)
                doneBtn?.isEnabled = true
            }
        }

    }

    /**
     * Same toggle as for products, but refuses to tag the signed-in creator. The id stored as
     * "influencer_id" must be present, because the !! throws when it is null.
     */
    override fun onInfluencerSelectAddBtn(influencer: Influencer, holder: SearchInfluencerAdapter.MyViewHolder) {
        if (influencer.id == sharedPreference.getData(this, "influencer_id")!!) {
            Toast.makeText(this, "You cannot tag yourself in this pebble.", Toast.LENGTH_SHORT).show()
            return
        }
        if (selectedInfluencerList.contains(influencer)) {
            holder.addImageView.setImageResource(R.drawable.ic_tick_disabled)
            selectedInfluencerList.remove(influencer)
            selectedInfluencerAdapter?.dataSet?.remove(influencer)
        } else {
            holder.addImageView.setImageResource(R.drawable.ic_tick_enabled)
            selectedInfluencerList.add(influencer)
            selectedInfluencerAdapter?.dataSet?.add(influencer)
        }
        // Hands the list back to the adapter so its ticks match after the refresh.
        searchInfluencerAdapter?.selectedInfluencerList = selectedInfluencerList
        searchInfluencerAdapter?.notifyDataSetChanged()
        selectedInfluencerAdapter?.notifyDataSetChanged()
        enableDoneBtn()
    }

    /**
     * Tapping a product row does nothing here; only the add button changes the selection.
     */
    override fun onProductSelected(item: Catalog) {
        // Do nothing
    }

    /**
     * Tapping a creator row does nothing here; only the add button changes the selection.
     */
    override fun onInfluencerSelected(item: Influencer) {
        // Do nothing
    }

    /**
     * Called from the tagged strip. Removing the item from the shared selection and redrawing the
     * search list unticks that product there too.
     */
    override fun onClickDelete(item: Catalog, position: Int, itemView: View) {
        searchProductAdapter?.selectedCatalogLists?.remove(item)
        selectedCatalogList = searchProductAdapter?.selectedCatalogLists!!
        selectedProductsAdapter?.dataSet?.remove(item)
        searchProductAdapter?.notifyDataSetChanged()
        selectedProductsAdapter?.notifyDataSetChanged()
        enableDoneBtn()
    }

    /**
     * Called from the tagged strip. Drops the creator from the selection and the strip, then
     * refreshes the strip and the done button state.
     */
    override fun onClickDelete(item: Influencer, position: Int, itemView: View) {
        selectedInfluencerList?.remove(item)
        searchInfluencerAdapter?.selectedInfluencerList?.remove(item)
        selectedInfluencerList = searchInfluencerAdapter?.selectedInfluencerList!!
        selectedInfluencerAdapter?.notifyDataSetChanged()
        selectedInfluencerAdapter?.dataSet?.remove(item)
        selectedInfluencerAdapter?.notifyDataSetChanged()
        enableDoneBtn()
    }
}
