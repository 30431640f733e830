/*
 * A search screen shows four result groups (influencers, brands, series and hashtags), each in its
 * own RecyclerView section. onCreateView hides the activity header and caches the views.
 * onViewCreated then builds the four adapters, attaches the text watcher and fills the lists from
 * recent searches that were saved in shared preferences as JSON. Typing three or more characters
 * swaps the observed SearchViewModel LiveData for one tied to the new query, and clearing the
 * field detaches it and empties every list. Each group's "view all" label navigates to one shared
 * destination with a group title and the current query text.
 */
package com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.ui.activities.home.fragment.search.SearchViewModel
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchBrandAdapter
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchHashtagAdapter
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchInfluencerAdapter
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchSeriesAdapter
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

class SearchPebbleFragment : Fragment(), PebbleSearchSeriesAdapter.PebbleSearchSeriesAdapterListener, PebbleSearchInfluencerAdapter.PebbleSearchInfluencerAdapterListener, PebbleSearchBrandAdapter.PebbleSearchBrandAdapterListener, PebbleSearchHashtagAdapter.PebbleSearchHashtagAdapterListener {
    private var textViewAllBrand: TextView? = null
    private var clearBtn: ImageButton? = null
    private var goBackBtn: ImageButton? = null
    private var brandAdapter: PebbleSearchBrandAdapter? = null
    private var creatorAdapter: PebbleSearchInfluencerAdapter? = null
    private var seriesAdapter: PebbleSearchSeriesAdapter? = null
    private var hashtagAdapter: PebbleSearchHashtagAdapter? = null
    private var brandRv: RecyclerView? = null
    private var creatorRv: RecyclerView? = null
    private var seriesRv: RecyclerView? = null
    private var hashtagRv: RecyclerView? = null
    private var brandlayout: ConstraintLayout? = null
    private var categoryLayout: ConstraintLayout? = null
    private var creatorLayout: ConstraintLayout? = null
    private var seriesLayout: ConstraintLayout? = null
    private var hashTagLayout: ConstraintLayout? = null
    private var textViewAllInfluencer: TextView? = null
    private var textViewAllSeries: TextView? = null
    private var textViewAllHashtag: TextView? = null
    private var textViewRecentSearch: TextView? = null
    private var searchEt: EditText? = null
    /**
     * The one LiveData currently observed; setQuery and clearData detach it through
     * detachSearchResults before replacing or dropping it, so only the newest query can write into
     * the adapters.
     */
    private var searchResultsLiveData: LiveData<SearchPebbleResponse>? = null
    /**
     * Adapters do not exist yet at this point; they are created in onViewCreated, so any adapter
     * access before then is skipped by the safe calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_search_pebble, container, false)
        hideHeader()
        bindViews(root)
        return root
    }

    /**
     * Runs on every edit of searchEt, and any edit hides the recent-search label. Example: typing
     * "abc" queries on the third character; deleting back to "ab" hides the clear button but
     * leaves the last results shown; deleting to "" empties all lists.
     */
    private fun attachSearchEditTextListener() {
        searchEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    textViewRecentSearch?.visibility = View.GONE
                    // Queries are only sent once at least three characters are typed
                    if (s!!.length >= 3) {
                        clearBtn?.visibility = View.VISIBLE
                        // Called for every change while the length is 3 or more, so each further
                        // keystroke starts a new request and replaces the previous observer.
                        setQuery(s.toString())
                    } else clearBtn?.visibility = View.GONE
                    // Empty text comes from the user deleting everything or from the clear button
                    // setting ""; clearData also detaches the observer, so a late response for the
                    // old query cannot refill the lists.
                    if (s.isEmpty()) {
                        clearData()
                    }
                } catch (e: Exception) {
                    // A null s makes s!! throw, and any exception from setQuery also lands here;
                    // the only effect is hiding the clear button.
                    clearBtn?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Gets the SearchViewModel scoped to this fragment and observes the LiveData for this query
     * with viewLifecycleOwner, so the observer stops when the fragment's view is destroyed.
     */
    private fun setQuery(query: String) {
        // Detaching first means responses for an earlier query no longer update the lists.
        detachSearchResults()
        searchResultsLiveData = ViewModelProvider(this).get(SearchViewModel::class.java).getSearchResultPebble(query)
        // A response that is unsuccessful or has a null payload is ignored, so whatever the lists
        // showed before stays visible.
        searchResultsLiveData?.observe(viewLifecycleOwner, { getSearchResultsPebbleResponse: SearchPebbleResponse ->
            if (getSearchResultsPebbleResponse.success && getSearchResultsPebbleResponse.payload != null) {
                // Re-shows the view-all labels that loadRecentSearch hid while recent searches
                // were displayed.
                textViewAllInfluencer?.visibility = View.VISIBLE
                textViewAllSeries?.visibility = View.VISIBLE
                textViewAllBrand?.visibility = View.VISIBLE
                textViewAllHashtag?.visibility = View.VISIBLE
                textViewRecentSearch?.visibility = View.GONE
                // Each group follows the same rule: a non-null list replaces the adapter contents
                // and shows its section, and a null list hides the section. An empty but non-null
                // list still shows the section, with no rows.
                if (getSearchResultsPebbleResponse.payload.influencer != null) {
                    creatorLayout?.visibility = View.VISIBLE
                    textViewAllBrand?.visibility = View.VISIBLE
                    creatorAdapter?.dataSet?.clear()
                    // distinct() drops influencers that are equal under equals(), so [a, a, b]
                    // shows two rows; the other three groups are added exactly as received.
                    creatorAdapter?.dataSet?.addAll(getSearchResultsPebbleResponse.payload.influencer.distinct())
                    // The whole list was replaced, so every row is rebound rather than notifying a
                    // range.
                    creatorAdapter?.notifyDataSetChanged()
                } else {
                    creatorLayout?.visibility = View.GONE
                }
                if (getSearchResultsPebbleResponse.payload.brand != null) {
                    brandlayout?.visibility = View.VISIBLE
                    brandAdapter?.dataSet?.clear()
                    brandAdapter?.dataSet?.addAll(getSearchResultsPebbleResponse.payload.brand)
                    brandAdapter?.notifyDataSetChanged()
                } else {
                    brandlayout?.visibility = View.GONE
                }
                if (getSearchResultsPebbleResponse.payload.series != null) {
                    seriesLayout?.visibility = View.VISIBLE
                    seriesAdapter?.dataSet?.clear()
                    seriesAdapter?.dataSet?.addAll(getSearchResultsPebbleResponse.payload.series)
                    seriesAdapter?.notifyDataSetChanged()
                } else {
                    seriesLayout?.visibility = View.GONE
                }
                if (getSearchResultsPebbleResponse.payload.hashtags != null) {
                    hashTagLayout?.visibility = View.VISIBLE
                    hashtagAdapter?.dataSet?.clear()
                    hashtagAdapter?.dataSet?.addAll(getSearchResultsPebbleResponse.payload.hashtags)
                    hashtagAdapter?.notifyDataSetChanged()
                } else {
                    hashTagLayout?.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Caches views by id and gives each of the four RecyclerViews a vertical LinearLayoutManager.
     * An id that is not found leaves its field null, and every later use goes through a safe call,
     * so that part is skipped without error.
     */
    private fun bindViews(root: View) {
        searchEt = root.findViewById(R.id.searchEt)
        clearBtn = root.findViewById(R.id.clearBtn)
        categoryLayout = root.findViewById(R.id.categories_layout)
        seriesLayout = root.findViewById(R.id.series_layout)
        brandlayout = root.findViewById(R.id.brands_layout)
        creatorLayout = root.findViewById(R.id.creators_layout)
        hashTagLayout = root.findViewById(R.id.hashtag_layout)
        textViewAllInfluencer = root.findViewById(R.id.textViewAllInfluencer)
        textViewAllBrand = root.findViewById(R.id.textViewOptionViewAll1)
        textViewAllSeries = root.findViewById(R.id.textViewOptionViewAll2)
        textViewAllHashtag = root.findViewById(R.id.textViewOptionViewAllHashtag)
        textViewRecentSearch = root.findViewById(R.id.textViewRecentSearch)
        goBackBtn = root.findViewById(R.id.go_back)
        creatorRv = root.findViewById(R.id.creator_rv)
        creatorRv?.layoutManager = LinearLayoutManager(requireContext())
        brandRv = root.findViewById(R.id.brand_rv)
        brandRv?.layoutManager = LinearLayoutManager(requireContext())
        seriesRv = root.findViewById(R.id.series_rv)
        seriesRv?.layoutManager = LinearLayoutManager(requireContext())
        hashtagRv = root.findViewById(R.id.hashtag_rv)
        hashtagRv?.layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * viewLifecycleOwner throws when the fragment has no view, which is why the view check is
     * made; the reference is cleared either way.
     */
    private fun detachSearchResults() {
        if (view != null) searchResultsLiveData?.removeObservers(viewLifecycleOwner)
        searchResultsLiveData = null
    }

    /**
     * Looks up the header in the host activity; with no activity, or no view under that id,
     * nothing happens. The cast expects the found view to be a Header.
     */
    private fun hideHeader() {
        val header = activity?.findViewById<View>(R.id.header) as Header?
        header?.visibility = View.GONE
    }

    /**
     * Order matters here: adapters must be set before attachSearchEditTextListener and
     * loadRecentSearch, because both write into adapter data and every write is skipped while an
     * adapter is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting "" fires the text watcher with empty text, which runs clearData, so this
        // listener only needs to hide the button.
        clearBtn?.setOnClickListener { v: View? ->
            searchEt?.setText("")
            clearBtn?.visibility = View.GONE
        }
        // Each adapter starts with an empty list; setQuery, loadRecentSearch and clearData later
        // edit its dataSet in place and then notify the adapter.
        creatorAdapter = PebbleSearchInfluencerAdapter(requireContext(), ArrayList<GetSearchResultResponse.Influencer>(), this)
        creatorRv?.adapter = creatorAdapter
        brandAdapter = PebbleSearchBrandAdapter(requireContext(), ArrayList(), this)
        brandRv?.adapter = brandAdapter
        seriesAdapter = PebbleSearchSeriesAdapter(requireContext(), ArrayList(), this)
        seriesRv?.adapter = seriesAdapter
        hashtagAdapter = PebbleSearchHashtagAdapter(requireContext(), ArrayList(), this)
        hashtagRv?.adapter = hashtagAdapter
        attachSearchEditTextListener()
        loadRecentSearch()
        // All four labels go to the same destination. "title" names the group and "query" is read
        // from the field at click time, so with "ab" typed it sends "ab", although text that short
        // was never searched.
        textViewAllInfluencer?.setOnClickListener { v: View? ->
            val args = Bundle()
            args.putString("title", "influencer")
            args.putString("query", searchEt?.text.toString())
            findNavController().navigate(R.id.navigation_view_all_pebble_results, args)
        }
        textViewAllBrand?.setOnClickListener { v: View? ->
            val args = Bundle()
            args.putString("title", "brand")
            args.putString("query", searchEt?.text.toString())
            findNavController().navigate(R.id.navigation_view_all_pebble_results, args)
        }
        textViewAllSeries?.setOnClickListener { v: View? ->
            val args = Bundle()
            args.putString("title", "series")
            args.putString("query", searchEt?.text.toString())
            findNavController().navigate(R.id.navigation_view_all_pebble_results, args)
        }
        textViewAllHashtag?.setOnClickListener { v: View? ->
            val args = Bundle()
            args.putString("title", "hashtag")
            args.putString("query", searchEt?.text.toString())
            findNavController().navigate(R.id.navigation_view_all_pebble_results, args)
        }
        // Returns to the previous screen by popping this destination off the navigation back
        // stack.
        goBackBtn?.setOnClickListener { v: View? -> findNavController().popBackStack() }
    }

    /**
     * For each group, reads a saved JSON string. When one is present, it parses the string into a
     * typed list through its TypeToken, replaces the adapter contents, shows the section and the
     * recent-search label, and hides that group's view-all label. A null string leaves that group
     * untouched.
     */
    private fun loadRecentSearch() {
        val previousSearchedPebbleBrand = sharedPreference.getPreviousSearchedPebbleBrand(requireContext())
        System.out.println("PreviousSearched : received $previousSearchedPebbleBrand")
        if (previousSearchedPebbleBrand != null) {
            val type = BrandTypeToken().type
            // The TypeToken keeps the element type at runtime, so Gson builds Brand objects
            // instead of maps.
            val brands: ArrayList<SearchPebbleResponse.Brand> = Gson().fromJson(previousSearchedPebbleBrand, type)
            brandAdapter?.dataSet?.clear()
            brandAdapter?.dataSet?.addAll(brands)
            // A range insert from 0 matches only because the adapter list was empty before this
            // call, which holds since this runs right after the adapters are created. Example: two
            // saved brands give notifyItemRangeInserted(0, 2).
            brandAdapter?.notifyItemRangeInserted(0, brands.size)
            brandlayout?.visibility = View.VISIBLE
            textViewRecentSearch?.visibility = View.VISIBLE
            textViewAllBrand?.visibility = View.GONE
        }
        val previousSearchedPebbleInfluencer = sharedPreference.getPreviousSearchedPebbleInfluencer(requireContext())
        System.out.println("PreviousSearched : received $previousSearchedPebbleInfluencer")
        if (previousSearchedPebbleInfluencer != null) {
            val type = InfluencerTypeToken().type
            val influencers: ArrayList<GetSearchResultResponse.Influencer> = Gson().fromJson(previousSearchedPebbleInfluencer, type)
            creatorAdapter?.dataSet?.clear()
            creatorAdapter?.dataSet?.addAll(influencers.distinct())
            // The count uses the deduplicated size to match what was added: three saved
            // influencers with one duplicate give a range of 2.
            creatorAdapter?.notifyItemRangeInserted(0, influencers.distinct().size)
            creatorLayout?.visibility = View.VISIBLE
            textViewRecentSearch?.visibility = View.VISIBLE
            textViewAllInfluencer?.visibility = View.GONE
        }
        val previousSearchedPebbleSeries = sharedPreference.getPreviousSearchedPebbleSeries(requireContext())
        System.out.println("PreviousSearched : received $previousSearchedPebbleSeries")
        if (previousSearchedPebbleSeries != null) {
            val type = SeriesListTypeToken().type
            val series: ArrayList<SearchPebbleResponse.SeriesItem> = Gson().fromJson(previousSearchedPebbleSeries, type)
            seriesAdapter?.dataSet?.clear()
            seriesAdapter?.dataSet?.addAll(series)
            seriesAdapter?.notifyItemRangeInserted(0, series.size)
            seriesLayout?.visibility = View.VISIBLE
            textViewRecentSearch?.visibility = View.VISIBLE
            textViewAllSeries?.visibility = View.GONE
        }
        val previousSearchedPebbleHashtag = sharedPreference.getPreviousSearchedPebbleHashtag(requireContext())
        System.out.println("PreviousSearched : received $previousSearchedPebbleHashtag")
        if (previousSearchedPebbleHashtag != null) {
            val type = HashtagTypeToken().type
            val hashtags: ArrayList<SearchPebbleResponse.Hashtag> = Gson().fromJson(previousSearchedPebbleHashtag, type)
            hashtagAdapter?.dataSet?.clear()
            hashtagAdapter?.dataSet?.addAll(hashtags)
            hashtagAdapter?.notifyItemRangeInserted(0, hashtags.size)
            hashTagLayout?.visibility = View.VISIBLE
            textViewRecentSearch?.visibility = View.VISIBLE
            textViewAllHashtag?.visibility = View.GONE
        }
    }

    /**
     * Detaches the query observer, empties all four adapters and hides their sections. The
     * recent-search label stays hidden because the text watcher already hid it.
     */
    fun clearData() {
        detachSearchResults()
        brandAdapter?.dataSet?.clear()
        brandAdapter?.notifyDataSetChanged()
        brandlayout?.visibility = View.GONE
        creatorAdapter?.dataSet?.clear()
        creatorAdapter?.notifyDataSetChanged()
        creatorLayout?.visibility = View.GONE
        seriesAdapter?.dataSet?.clear()
        seriesAdapter?.notifyDataSetChanged()
        seriesLayout?.visibility = View.GONE
        hashtagAdapter?.dataSet?.clear()
        hashtagAdapter?.notifyDataSetChanged()
        hashTagLayout?.visibility = View.GONE
    }

    override fun onInfluencerClicked(name: String) {
    }

    override fun onSeriesClicked(name: String) {
    }

    override fun onBrandClicked(name: String) {
    }

    override fun onHashtagClicked(name: String) {
    }
}
