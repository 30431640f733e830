/*
 * Shows a paged list of pebble search results of one kind (influencer, brand, series or hashtag)
 * for the "query" argument, with the kind chosen by the "title" argument. onViewCreated picks the
 * matching adapter and calls its fetch method with clearFirst true, which resets paging, asks
 * SearchViewModel for a page and appends successful payloads to that adapter. Each non-null
 * successful payload installs a scroll listener that, once the list reaches its bottom and no
 * request is pending, advances currentPage and calls the same fetch with clearFirst false. The
 * loading flag and currentPage are shared by all four fetch paths and the listener. A title that
 * matches none of the four kinds leaves the list with no adapter.
 */
package com.drarorix.store.ui.activities.home.fragment.viewAllPebbleResult

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.ui.activities.home.fragment.search.SearchViewModel
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchBrandAdapter
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchHashtagAdapter
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchInfluencerAdapter
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter.PebbleSearchSeriesAdapter
import java.util.Locale

class ViewAllPebbleResultFragment : Fragment(), PebbleSearchSeriesAdapter.PebbleSearchSeriesAdapterListener,
    PebbleSearchInfluencerAdapter.PebbleSearchInfluencerAdapterListener,
    PebbleSearchBrandAdapter.PebbleSearchBrandAdapterListener,
    PebbleSearchHashtagAdapter.PebbleSearchHashtagAdapterListener {
    private var goBackBtn: ImageView? = null
    private var titleTv: TextView? = null
    private var seriesAdapter: PebbleSearchSeriesAdapter? = null
    private var hashtagAdapter: PebbleSearchHashtagAdapter? = null
    private var brandAdapter: PebbleSearchBrandAdapter? = null
    private var influencerAdapter: PebbleSearchInfluencerAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var viewModel: SearchViewModel? = null
    /**
     * True from the moment a page is requested until its observer fires; the scroll listener skips
     * paging while it is set.
     */
    private var loading: Boolean = false
    /**
     * Zero-based page index sent to the view model; the scroll listener raises it by one and an
     * empty or null payload lowers it by one.
     */
    private var currentPage = 0
    /**
     * Search text from the arguments, passed unchanged to every page request.
     */
    private var query: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_view_all_pebble_result, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        goBackBtn = view.findViewById(R.id.go_back)
        titleTv = view.findViewById(R.id.title_tv)
        recyclerView = view.findViewById(R.id.recycler_view)
        // Vertical list; the bottom-of-list check in the scroll listener relies on vertical
        // scrolling.
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is both the visible heading and the selector for the result kind, compared
        // case-insensitively here and again in the scroll listener.
        val title = arguments?.getString("title")
        query = arguments?.getString("query")
        title?.let {
            titleTv?.text = it
        }

        // Scoped to this fragment, so the view model lives as long as this screen and is not
        // shared with the search screen.
        viewModel = ViewModelProvider(this)[SearchViewModel::class.java]

        if (title?.lowercase(Locale.getDefault()) == "influencer") {
            influencerAdapter = PebbleSearchInfluencerAdapter(
                requireContext(),
                ArrayList(),
                this@ViewAllPebbleResultFragment
            )
            influencerAdapter?.showAll = true
            recyclerView?.adapter = influencerAdapter
            // getting data
            try {
                // If the "query" argument is absent, the non-null assertion throws, the catch pops
                // this screen, and nothing is loaded.
                getInfluencerResults(query!!, true)
            } catch (e: Exception) {
                findNavController().popBackStack()
            }
        } else if (title?.lowercase(Locale.getDefault()) == "brand") {
            brandAdapter = PebbleSearchBrandAdapter(
                requireContext(),
                ArrayList(),
                this@ViewAllPebbleResultFragment
            )
            brandAdapter?.showAll = true
            recyclerView?.adapter = brandAdapter
            try {
                getBrandResults(query!!, true)
            } catch (e: Exception) {
                findNavController().popBackStack()
            }
        } else if (title?.lowercase(Locale.getDefault()) == "series") {
            seriesAdapter = PebbleSearchSeriesAdapter(
                requireContext(),
                ArrayList(),
                this@ViewAllPebbleResultFragment
            )
            seriesAdapter?.showAll = true
            recyclerView?.adapter = seriesAdapter
            try {
                getSeriesResults(query!!, true)
            } catch (e: Exception) {
                findNavController().popBackStack()
            }
        } else if (title?.lowercase(Locale.getDefault()) == "hashtag") {
            hashtagAdapter = PebbleSearchHashtagAdapter(
                requireContext(),
                ArrayList(),
                this@ViewAllPebbleResultFragment
            )
            recyclerView?.adapter = hashtagAdapter
            try {
                getHashtagResults(query!!, true)
            } catch (e: Exception) {
                findNavController().popBackStack()
            }
        }

        goBackBtn?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Requests page currentPage of series results and appends it to seriesAdapter; the brand,
     * influencer and hashtag methods below follow the same steps with their own adapter and view
     * model call.
     */
    private fun getSeriesResults(query: String, clearFirst: Boolean) {
        if (clearFirst) {
            // A fresh search starts at page 0 with an empty list, so results from an earlier query
            // are not mixed in.
            currentPage = 0
            seriesAdapter?.dataSet?.clear()
            seriesAdapter?.notifyDataSetChanged()
        }

        // Must be set before observing so the scroll listener cannot start a second request for
        // the same page.
        loading = true
        // Observing with viewLifecycleOwner stops updates once this fragment's view is destroyed.
        viewModel!!.getSearchResultSeries(query, currentPage).observe(viewLifecycleOwner) {
            loading = false
            if (it.success) {
                if (it.payload != null) {
                    seriesAdapter?.dataSet?.addAll(it.payload)
                    seriesAdapter?.notifyDataSetChanged()
                    // setting the on scroll listener
                    setRecyclerOnScrollListener(query)
                }
            }
            // This check runs even when success is false, so a failed call with no payload also
            // steps the page back.
            if (it.payload == null || it.payload.isEmpty()) {
                // Undoes the listener's increment: if page 3 comes back empty, currentPage returns
                // to 2 and the next bottom reach asks for page 3 again.
                currentPage -= 1
            }
        }
    }

    /**
     * Same flow as getSeriesResults, using brandAdapter and the brand search call.
     */
    private fun getBrandResults(query: String, clearFirst: Boolean) {
        if (clearFirst) {
            currentPage = 0
            brandAdapter?.dataSet?.clear()
            brandAdapter?.notifyDataSetChanged()
        }

        loading = true
        viewModel!!.getSearchResultBrand(query, currentPage).observe(viewLifecycleOwner) {
            loading = false
            if (it.success) {
                if (it.payload != null) {
                    brandAdapter?.dataSet?.addAll(it.payload)
                    brandAdapter?.notifyDataSetChanged()
                    // setting the on scroll listener
                    setRecyclerOnScrollListener(query)
                }
            }
            if (it.payload == null || it.payload.isEmpty()) {
                currentPage -= 1
            }
        }
    }

    /**
     * Same flow as getSeriesResults, using influencerAdapter and the influencer search call.
     */
    private fun getInfluencerResults(query: String, clearFirst: Boolean) {
        if (clearFirst) {
            currentPage = 0
            influencerAdapter?.dataSet?.clear()
            influencerAdapter?.notifyDataSetChanged()
        }

        loading = true
        viewModel!!.getSearchResultInfluencer(query, currentPage).observe(viewLifecycleOwner) {
            loading = false
            if (it.success) {
                if (it.payload != null) {
                    influencerAdapter?.dataSet?.addAll(it.payload)
                    influencerAdapter?.notifyDataSetChanged()
                    // setting the on scroll listener
                    setRecyclerOnScrollListener(query)
                }
            }
            if (it.payload == null || it.payload.isEmpty()) {
                currentPage -= 1
            }
        }
    }

    /**
     * Same flow as getSeriesResults, using hashtagAdapter and the hashtag search call.
     */
    private fun getHashtagResults(query: String, clearFirst: Boolean) {
        if (clearFirst) {
            currentPage = 0
            hashtagAdapter?.dataSet?.clear()
            hashtagAdapter?.notifyDataSetChanged()
        }

        loading = true
        viewModel!!.getSearchResultHashtag(query, currentPage).observe(viewLifecycleOwner) {
            loading = false
            if (it.success) {
                if (it.payload != null) {
                    hashtagAdapter?.dataSet?.addAll(it.payload)
                    hashtagAdapter?.notifyDataSetChanged()
                    // setting the on scroll listener
                    setRecyclerOnScrollListener(query)
                }
            }
            if (it.payload == null || it.payload.isEmpty()) {
                currentPage -= 1
            }
        }
    }

    /**
     * Installs the endless-scroll trigger for the given query; called after every non-empty
     * successful page.
     */
    private fun setRecyclerOnScrollListener(query: String) {
        // Removes earlier listeners first, so repeated calls leave only one listener attached and
        // one request per bottom reach.
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading) {
                    // canScrollVertically(1) is false when the list cannot move further down,
                    // meaning the last item is visible.
                    if (!recyclerView.canScrollVertically(1)) {
                        currentPage++
                        val title = titleTv?.text.toString().lowercase(Locale.getDefault())
                        if (title == "influencer") {
                            getInfluencerResults(query, false)
                        } else if (title == "brand") {
                            getBrandResults(query, false)
                        } else if (title == "series") {
                            getSeriesResults(query, false)
                        } else if (title == "hashtag") {
                            getHashtagResults(query, false)
                        }
                    }
                }
            }
        })
    }

    override fun onSeriesClicked(name: String) {

    }

    override fun onBrandClicked(name: String) {

    }

    override fun onHashtagClicked(name: String) {

    }

    override fun onInfluencerClicked(name: String) {

    }
}
