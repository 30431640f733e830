/*
 * Runs a search screen with three result lists (products, brands and influencers) that
 * SearchViewModel fills as the user types. Text of three or more characters starts a new query at
 * page 0, and reaching the bottom of the product list requests the next page for the same query. A
 * generation counter makes observers ignore responses from superseded queries, and a loading flag
 * stops scrolling from firing overlapping page requests. Tapped products are saved as a JSON list
 * in shared preferences, which is loaded when the view is created and shown before any search.
 */
package com.drarorix.store.ui.activities.home.fragment.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.ui.activities.home.fragment.search.adapters.BrandSearchAdapter
import com.drarorix.store.ui.activities.home.fragment.search.adapters.SearchInfluencerAdapter
import com.drarorix.store.ui.activities.home.fragment.search.adapters.SearchProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

class SearchFragment : Fragment(),
    SearchProductAdapter.ProductTagListener,
    SearchInfluencerAdapter.InfluencerAdapterListener {

    var influencerAdapter: SearchInfluencerAdapter? = null
    private var influencerRv: RecyclerView? = null
    var brandAdapter: BrandSearchAdapter? = null
    private var brandRecyclerView: RecyclerView? = null
    private var prodRecyclerView: RecyclerView? = null
    var productAdapter: SearchProductAdapter? = null

    /**
     * Replaced in onCreateView by the instance from ViewModelProvider, so requests go through the
     * fragment-scoped view model.
     */
    var viewModel = SearchViewModel()

    var textViewProduct: TextView? = null
    var textViewInfluencer: TextView? = null
    var textViewBrand: TextView? = null
    private var backBtn: ImageButton? = null
    var clearBtn: ImageButton? = null

    /**
     * Page index sent with each catalog request: reset to 0 by a new query, raised when scrolling
     * hits the bottom, and lowered again when a page comes back empty.
     */
    private var currentPage = 0
    private var searchEt: EditText? = null
    /**
     * True from the moment a request is sent until a response for the current generation arrives;
     * the scroll listener asks for no more pages while it is set.
     */
    private var loading = false
    /**
     * Raised on every fresh query; each observer keeps the value it started with and drops
     * responses once they differ. Example: typing "shoe" (generation 1) then "shoes" (generation
     * 2) means a late reply for "shoe" is ignored.
     */
    private var searchGeneration = 0
    /**
     * The one scroll listener currently attached, kept so it can be removed before a new one is
     * added.
     */
    private var productScrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_search, container, false)
        setUpHeader()
        viewModel =
            ViewModelProvider(this).get(SearchViewModel::class.java)
        textViewBrand = root.findViewById(R.id.brand_tv)
        textViewProduct = root.findViewById(R.id.product_tv)
        textViewInfluencer = root.findViewById(R.id.influencer_tv)
        searchEt = root.findViewById(R.id.searchEditText)
        clearBtn = root.findViewById(R.id.clearBtn)
        backBtn = root.findViewById(R.id.back_btn)
        brandRecyclerView = root.findViewById(R.id.brand_rv)
        brandRecyclerView?.layoutManager = LinearLayoutManager(context)
        val brandList = ArrayList<GetSearchResultResponse.Brand>()
        brandAdapter = BrandSearchAdapter(requireContext(), brandList)
        brandRecyclerView?.adapter = brandAdapter
        prodRecyclerView = root.findViewById(R.id.product_rv)
        prodRecyclerView?.layoutManager = LinearLayoutManager(context)
        val prodList = ArrayList<GetSearchResultResponse.Catalog>()
        productAdapter = SearchProductAdapter(requireContext(), prodList)
        productAdapter?.listener = this@SearchFragment
        prodRecyclerView?.adapter = productAdapter
        // Saved recently viewed products as a JSON string; only read when the fragment has a
        // context.
        val history = context?.let { sharedPreference.getPreviousSearched(it) }
        println("PreviousSearched : received $history")
        if (history != null) {
            // The TypeToken gives Gson the full generic list type, which a plain class literal
            // could not carry.
            val prodType = object : TypeToken<java.util.ArrayList<GetSearchResultResponse.Catalog?>?>() {}.type
            val prodList = Gson().fromJson<ArrayList<GetSearchResultResponse.Catalog>>(history, prodType)
            // The heading text changes only for a non-empty list, but the heading is made visible
            // whenever saved history exists.
            if(!prodList.isEmpty())
                textViewProduct?.text = "Recently viewed"
            productAdapter?.dataSet?.clear()
            productAdapter?.dataSet?.addAll(prodList)
            productAdapter?.notifyDataSetChanged()
            textViewProduct?.visibility = View.VISIBLE
        }
        influencerRv = root.findViewById(R.id.influencer_rv)
        influencerRv?.layoutManager = LinearLayoutManager(context)
        val influencerList = ArrayList<GetSearchResultResponse.Influencer>()
        influencerAdapter =
            SearchInfluencerAdapter(requireContext(), influencerList, this@SearchFragment)
        influencerRv?.adapter = influencerAdapter
        setSearchTextListener()
        clearBtn?.setOnClickListener {
            clearBtn?.visibility = View.GONE
            // Setting empty text fires the watcher with length 0, which also clears all three
            // result lists.
            searchEt?.setText("")
        }
        backBtn?.setOnClickListener { findNavController().popBackStack() }
        return root
    }

    /**
     * Hides the discover section of the activity's shared header; nothing happens if the activity
     * or the header is not found.
     */
    private fun setUpHeader() {
        val header = activity?.findViewById<Header>(R.id.header)
        val discoverLayout = header?.findViewById<LinearLayout>(R.id.discover_layout)
        discoverLayout?.visibility = View.GONE
    }

    private fun setSearchTextListener() {
        searchEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // One or two characters neither search nor clear, so deleting "abc" down to "ab"
                // keeps the results for "abc" on screen; only empty text clears them.
                if (s.length >= 3) {
                    setQuery(s.toString(), true)
                    clearBtn?.visibility = View.VISIBLE
                } else clearBtn?.visibility = View.GONE

                if(s.isEmpty())
                    clearResult()
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * With clearFirst true this starts a new search at page 0 and empties the lists; with false it
     * appends the page in currentPage. Each call adds a new observer bound to the view lifecycle.
     */
    fun setQuery(query1: String, clearFirst: Boolean) {
        try {
            if (clearFirst) {
                currentPage = 0
                searchGeneration++
                clearResult()
            }
            // Captured before the request so the observer can tell whether a newer query has
            // started since.
            val generation = searchGeneration
            loading = true
            viewModel.getSearchResultCatalog(query1, currentPage)
                .observe(viewLifecycleOwner) { response ->
                    if (generation != searchGeneration) return@observe
                    loading = false
                    val payload = response.payload
                    if (response.success) {
                        if (payload != null) {
                            if (payload.catalog != null && !payload.catalog!!.isEmpty()) {
                                // Pages are appended, so the product list grows as more pages
                                // arrive for the same query.
                                productAdapter?.dataSet?.addAll(payload.catalog!!)
                                productAdapter?.notifyDataSetChanged()
                                textViewProduct?.visibility = View.VISIBLE
                                textViewProduct?.text = "Products matching '$query1'"
                                // Reattached with the current query each time a non-empty page
                                // arrives.
                                setProductRecyclerScrollListener(query1)
                            }
                            // no more results: step back to the last loaded page
                            if (payload.catalog == null || payload.catalog!!.isEmpty()) {
                                // Example: if page 3 comes back empty, currentPage returns to 2,
                                // so the next bottom scroll raises it to 3 and asks for that page
                                // again.
                                currentPage--
                            }
                            // the first page also brings the brands and creators matching the text
                            if (clearFirst) {
                                // orEmpty treats a missing brand or influencer list as empty, and
                                // the matching heading stays hidden.
                                brandAdapter?.dataSet?.addAll(payload.brand.orEmpty())
                                influencerAdapter?.dataSet?.addAll(payload.influencer.orEmpty())
                                textViewBrand?.visibility = if (payload.brand.isNullOrEmpty()) View.GONE else View.VISIBLE
                                textViewInfluencer?.visibility = if (payload.influencer.isNullOrEmpty()) View.GONE else View.VISIBLE
                                brandAdapter?.notifyDataSetChanged()
                                influencerAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setProductRecyclerScrollListener(query: String) {
        // Without removing the old listener, each loaded page would add another one, and a single
        // scroll could then fire several page requests.
        productScrollListener?.let { prodRecyclerView?.removeOnScrollListener(it) }
        productScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!loading) {
                    // canScrollVertically(1) is false once the list cannot scroll further down,
                    // that is, when the last item is showing.
                    if (!prodRecyclerView!!.canScrollVertically(1)) {
                        // setQuery sets loading to true straight away, so further scroll events
                        // make no new request until the response arrives.
                        currentPage++
                        setQuery(query, false)
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        }
        prodRecyclerView?.addOnScrollListener(productScrollListener!!)
    }

    fun clearResult() {
        // Counted before clearing because itemCount would be 0 afterwards, and the removal notice
        // needs the old size.
        val removedCount = productAdapter?.itemCount ?: 0
        productAdapter?.dataSet?.clear()
        textViewProduct?.visibility = View.GONE
        productAdapter?.notifyItemRangeRemoved(0, removedCount)
        brandAdapter?.dataSet?.clear()
        influencerAdapter?.dataSet?.clear()
        textViewBrand?.visibility = View.GONE
        textViewInfluencer?.visibility = View.GONE
        brandAdapter?.notifyDataSetChanged()
        influencerAdapter?.notifyDataSetChanged()
    }

    /**
     * Updates the saved recently viewed list, then opens product details with the source, the
     * product id and its brand's id. An item already in the list (by Catalog equality) leaves the
     * list unchanged.
     */
    override fun onProductSelected(item: GetSearchResultResponse.Catalog) {
        try {
            var prodList = ArrayList<GetSearchResultResponse.Catalog>()
            val jsonPrevList = sharedPreference.getPreviousSearched(requireContext())
            if(jsonPrevList != null) {
                val prodType = object : TypeToken<java.util.ArrayList<GetSearchResultResponse.Catalog?>?>() {}.type
                prodList = Gson().fromJson<ArrayList<GetSearchResultResponse.Catalog>>(jsonPrevList, prodType)
                if(!prodList.contains(item)) {
                    // Drops the oldest entries from the front so the list holds at most 5 after
                    // adding. Example: with 5 saved, the first is removed and the new item goes to
                    // the end.
                    while (prodList.size >= 5)
                        prodList.removeAt(0)
                    prodList.add(item)
                }
            }
            else prodList.add(item)
            sharedPreference.setPreviousSearched(requireContext(), prodList)
            val intent = Intent(context, ProductDetailsActivity::class.java)
            intent.putExtra("source", "search")
            intent.putExtra("id", item.id)
            intent.putExtra("brandId", item.brand_info.id)
            requireContext().startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Required by the adapter listener; this screen does nothing for the add button.
     */
    override fun onProductSelectAddBtn(
        catalogId: GetSearchResultResponse.Catalog,
        holder: SearchProductAdapter.MyViewHolder
    ) {
    }

    /**
     * Opens the profile screen in influencer mode for the tapped influencer's id; nothing starts
     * if the fragment has no context.
     */
    override fun onInfluencerSelected(item: GetSearchResultResponse.Influencer) {
        val intent = Intent(
            context,
            InfluencerBrandProfileActivity::class.java
        )
        intent.putExtra("type", "influencer")
        intent.putExtra("id", item.id)
        context?.startActivity(intent)
    }

    /**
     * Required by the influencer adapter listener; the add button has no action on this screen.
     */
    override fun onInfluencerSelectAddBtn(
        catalogId: GetSearchResultResponse.Influencer,
        holder: SearchInfluencerAdapter.MyViewHolder
    ) {
    }
}
