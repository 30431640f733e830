/*
 * Builds a discover screen from two server responses, both requested from PebbleViewModel with the
 * token read from sharedPreference. onCreateView binds the views and adjusts the host activity's
 * header before asking for collections. Each collection whose type matches one of four known
 * strings becomes a horizontal list section appended to main_layout. Once the collection result
 * has been handled, categories are requested and fill a two-column grid. Tapping an item opens
 * PebbleResultActivity with an extra whose key depends on the item's kind, and "view all" hands
 * the category list to PebbleCategoryActivity.
 */
package com.drarorix.store.ui.activities.home.fragment.discoverPage

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.transition.MaterialSharedAxis
import com.drarorix.store.R
import com.drarorix.store.model.pebbleCategory.Payload
import com.drarorix.store.model.pebbleCollection.PebbleCollectionResponse
import com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters.BrandCollectionAdapter
import com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters.HashTagCollectionAdapter
import com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters.InfluencerCollectionAdapter
import com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters.PebbleCategoryLvl1Adapter
import com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters.SeriesCollectionAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleViewModel
import com.drarorix.store.ui.activities.pebbleCategoryPage.PebbleCategoryActivity
import com.drarorix.store.ui.activities.pebbleResults.PebbleResultActivity
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

import java.io.Serializable

/**
 * Implements PebbleCategoryLvl1Adapter.PebbleCategoryListener, so the category adapter created in
 * getCategories reports taps to onCategoryClicked on this fragment.
 */
class DiscoverFragment : Fragment(), PebbleCategoryLvl1Adapter.PebbleCategoryListener{

    private var categoriesRv: RecyclerView? = null
    /**
     * This directly built instance is replaced in onCreateView by one from ViewModelProvider
     * before any request is made.
     */
    private var viewModel = PebbleViewModel()
    private var viewAllCategoriesTv: TextView? = null
    private var searchBtn: LinearLayout? = null
    /**
     * Stays null until a successful category response arrives, and the view-all listener does
     * nothing while it is null.
     */
    private var categoryAdapter: PebbleCategoryLvl1Adapter? = null
    /**
     * Container that the collection sections are appended to, one per handled collection, in
     * payload order.
     */
    private var mainlayout: LinearLayout? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_discover, container, false)
        // Must run before getPebbleCollections, because its observer writes into mainlayout and
        // later categoriesRv.
        bindViews(view)
        setUpHeader()
        view.findViewById<ImageView>(R.id.go_back).setOnClickListener {
            findNavController().popBackStack()
        }
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // returned while the fragment lives.
        viewModel = ViewModelProvider(this).get(PebbleViewModel::class.java)
        // Only collections are requested here, and categories are requested from inside the
        // collection observer.
        getPebbleCollections()
        viewAllCategoriesTv?.setOnClickListener {
            if (categoryAdapter == null)
                return@setOnClickListener
            // Animates category_layout into the next activity as a shared element under the name
            // "discoverToViewAllCategories".
            val options = ActivityOptions.makeSceneTransitionAnimation(
                            requireActivity(), view.findViewById(R.id.category_layout),
                            "discoverToViewAllCategories"
                    )
            val intent = Intent(requireContext(), PebbleCategoryActivity::class.java)
            // Hands over the category adapter's current data set under the key "payload", so the
            // next screen gets the list already loaded here.
            intent.putExtra("payload", categoryAdapter?.dataSet as Serializable)
            startActivity(intent, options.toBundle())
        }
        searchBtn?.setOnClickListener {
            findNavController().navigate(R.id.navigation_search_pebble)
        }
        return view
    }

    private fun getCategories() {
        // Observing with viewLifecycleOwner stops updates once this fragment's view is destroyed.
        viewModel.getPebbleCategories(sharedPreference.getToken(requireContext())).observe(viewLifecycleOwner) {
            // Only a successful response with a non-null payload shows category_layout and
            // replaces the grid's adapter with a new one.
            if (it.success && it.payload != null) {
                view?.findViewById<LinearLayout>(R.id.category_layout)?.visibility = View.VISIBLE
                categoryAdapter = PebbleCategoryLvl1Adapter(requireContext(),it.payload as ArrayList<Payload>,this)
                categoriesRv?.adapter = categoryAdapter
            }
        }
    }

    private fun getPebbleCollections(){
        viewModel.getPebbleCollection(sharedPreference.getToken(requireContext())).observe(viewLifecycleOwner){
            if (it.success && it.payload != null){
                for (sub in it.payload!!){
                    // Types are compared as exact strings, and a collection with any other type is
                    // skipped without adding a section.
                    when(sub.type){
                        "series" -> {
                            inflateSeriesCollection(sub)
                        }
                        "brand" -> {
                            inflateBrandCollection(sub)
                        }
                        "hashtag" -> {
                            inflateHashtagCollection(sub)
                        }
                        "influencer" -> {
                            inflateInfluencerCollection(sub)
                        }
                    }
                }
            }
            // Runs on every collection emission, whether it succeeded or not, so the category grid
            // is requested only after the collection sections have been handled.
            getCategories()
        }
    }

    /**
     * Adds one hashtag section with a heading from sub.name, a hidden view-all option and a
     * horizontal list, where a tap opens results with the tag under "hashtag".
     */
    private fun inflateHashtagCollection(sub: PebbleCollectionResponse.Payload) {
        try {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With a null parent, the root layout_* attributes of layout_collection are not
            // applied, and addView later gives the section default layout params.
            val layout = inflater.inflate(R.layout.layout_collection, null)
            layout.findViewById<TextView>(R.id.textViewHeading).apply {
                text = sub.name
                setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }
            layout.findViewById<TextView>(R.id.textViewOptionViewAll).visibility = View.GONE
            layout.findViewById<RecyclerView>(R.id.recyclerviewChild).apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                // These padding values are raw pixels, not density-independent units.
                setPadding(40, 0, 40, 0)
                adapter = HashTagCollectionAdapter(
                        requireContext(), sub.hashtags as ArrayList<String>,
                        object : HashTagCollectionAdapter.HashTagListener {
                            override fun onItemSelected(item: String, position: Int) {
                                val intent = Intent(requireContext(), PebbleResultActivity::class.java)
                                intent.putExtra("hashtag", item)
                                startActivity(intent)
                            }
                        }
                )
            }
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
            mainlayout?.addView(layout)

        } catch (e: Exception) {
            // Any exception, such as a failed list cast, is printed and only this section is left
            // out, so the other sections are still added.
            e.printStackTrace()
        }
    }

    /**
     * Adds one series section built like the hashtag one, where a tap passes the item's series_ids
     * as an array under "series_id".
     */
    private fun inflateSeriesCollection(sub: PebbleCollectionResponse.Payload) {
        try {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.layout_collection, null)
            layout.findViewById<TextView>(R.id.textViewHeading).apply {
                text = sub.name
                setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }
            layout.findViewById<TextView>(R.id.textViewOptionViewAll).visibility =
                    View.GONE
            layout.findViewById<RecyclerView>(R.id.recyclerviewChild).apply {
                layoutManager = LinearLayoutManager(
                        requireContext(),
                        RecyclerView.HORIZONTAL,
                        false
                )
                setPadding(40, 0, 40, 0)
                // Logs how many series subcollections the section will show.
                Log.d(this@DiscoverFragment.javaClass.name, "inflateSeriesCollection: ${sub.series_subcollection.size}")
                adapter = SeriesCollectionAdapter(
                        requireContext(), sub.series_subcollection as ArrayList<PebbleCollectionResponse.SeriesSubcollection>,
                        object : SeriesCollectionAdapter.SeriesListener {
                            override fun onItemClicked(item: PebbleCollectionResponse.SeriesSubcollection, position: Int) {
                                val intent = Intent(requireContext(), PebbleResultActivity::class.java)
                                // toTypedArray converts the list so the extra is stored as an
                                // array.
                                intent.putExtra("series_id", item.series_ids.toTypedArray())
                                startActivity(intent)
                            }

                        }
                )
            }
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
            mainlayout?.addView(layout)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds one influencer section built like the others, where a tap passes the influencer's id
     * under "influencer_id".
     */
    private fun inflateInfluencerCollection(sub: PebbleCollectionResponse.Payload) {
        try {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.layout_collection, null)
            layout.findViewById<TextView>(R.id.textViewHeading).apply {
                text = sub.name
                setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }
            layout.findViewById<TextView>(R.id.textViewOptionViewAll).visibility =
                    View.GONE
            layout.findViewById<RecyclerView>(R.id.recyclerviewChild).apply {
                layoutManager = LinearLayoutManager(
                        requireContext(),
                        RecyclerView.HORIZONTAL,
                        false
                )
                setPadding(40, 0, 40, 0)
                adapter = InfluencerCollectionAdapter(
                        requireContext(), sub.influencer_info as ArrayList<PebbleCollectionResponse.InfluencerInfo>,
                        object : InfluencerCollectionAdapter.InfluencerListener {
                            override fun onItemSelected(item: PebbleCollectionResponse.InfluencerInfo, position: Int) {
                                val intent = Intent(requireContext(), PebbleResultActivity::class.java)
                                intent.putExtra("influencer_id", item.id)
                                startActivity(intent)
                            }

                        }
                )
            }
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
            mainlayout?.addView(layout)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds one brand section built like the others, where a tap passes the brand's id under
     * "brand_id".
     */
    private fun inflateBrandCollection(sub: PebbleCollectionResponse.Payload) {
        try {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.layout_collection, null)
            layout.findViewById<TextView>(R.id.textViewHeading).apply {
                text = sub.name
                setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }
            layout.findViewById<TextView>(R.id.textViewOptionViewAll).visibility =
                    View.GONE
            layout.findViewById<RecyclerView>(R.id.recyclerviewChild).apply {
                layoutManager = LinearLayoutManager(
                        requireContext(),
                        RecyclerView.HORIZONTAL,
                        false
                )
                setPadding(40, 0, 40, 0)
                adapter = BrandCollectionAdapter(
                        requireContext(), sub.brand_info as ArrayList<PebbleCollectionResponse.BrandInfo>,
                        object : BrandCollectionAdapter.BrandListener {
                            override fun onItemSelected(item: PebbleCollectionResponse.BrandInfo, position: Int) {
                                val intent = Intent(requireContext(), PebbleResultActivity::class.java)
                                intent.putExtra("brand_id", item.id)
                                startActivity(intent)
                            }

                        }
                )
            }
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
            mainlayout?.addView(layout)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setUpFragmentTransitions() {
        // A Z-axis shared-axis transition with forward set to false, and the same object is used
        // for both enter and exit.
        val transition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        enterTransition = transition
        exitTransition = transition
    }

    /**
     * Hides the activity's plain text header, shows the Header view, hides its discover_layout and
     * tints its bag button white; the activity?. calls make each step a no-op when detached, but
     * requireContext still throws.
     */
    private fun setUpHeader() {
        activity?.findViewById<TextView>(R.id.textViewHeader)?.visibility =
                View.GONE
        activity?.findViewById<Header>(R.id.header)?.visibility = View.VISIBLE
        activity?.findViewById<Header>(R.id.header)?.findViewById<LinearLayout>(R.id.discover_layout)?.visibility = View.GONE
        activity?.findViewById<Header>(R.id.header)?.findViewById<ImageButton>(R.id.imageButtonBag)
                ?.imageTintList = ContextCompat.getColorStateList(
                requireContext() ,
                R.color.white
        )
    }

    /**
     * Caches the views this fragment touches later and gives the category list a two-column grid.
     */
    private fun bindViews(view: View) {
        mainlayout = view.findViewById(R.id.main_layout)
        viewAllCategoriesTv = view.findViewById(R.id.viewAll)
        searchBtn = view.findViewById(R.id.search_layout)
        categoriesRv = view.findViewById<RecyclerView>(R.id.category_recycler_view)
        categoriesRv?.layoutManager = GridLayoutManager(requireContext(),2)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Header setup is repeated on every resume, not only on view creation, so the activity's
        // header is set again whenever this fragment comes back to the foreground.
        setUpHeader()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A tapped category opens PebbleResultActivity with the category's id under "id", and any
     * exception is printed instead of propagated.
     */
    override fun onCategoryClicked(item: Payload) {
        try {
            val intent = Intent(requireContext() ,
                                PebbleResultActivity::class.java)
            intent.putExtra("id",item.id)
            startActivity(intent)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
