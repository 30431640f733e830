/*
 * Shows a vertically swiped feed of pebbles for one intent extra: a category id, a hashtag, an
 * influencer id, a brand id or an array of series ids. onCreate binds the views and picks the
 * first extra present. For the first four it installs an empty PebbleAdapter and requests page
 * zero. Each of those loaders appends its results, then attaches one page-change callback that
 * requests the next page when the last item is shown. All loaders share currentPage and roll it
 * back when a response fails. For categories, a horizontal subcategory list lets the user switch
 * category, a generation counter drops replies for categories no longer selected, and series ids
 * load once into a separate adapter without paging.
 */
package com.drarorix.store.ui.activities.pebbleResults

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.model.pebbleCategory.PebbleLvl2CategoryResponse
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.pebbleResults.adapters.PebbleCategoryLvl2Adapter
import com.drarorix.store.ui.activities.pebbleResults.adapters.PebbleSeriesAdapter
import com.drarorix.store.ui.activities.viewPebble.PebbleAdapter
import com.drarorix.store.util.sharedPreference

class PebbleResultActivity : AppCompatActivity(), PebbleCategoryLvl2Adapter.CategoryOnClickListener {

    private val TAG: String = this.javaClass.name
    /**
     * onCreate replaces this instance with the activity-scoped one from ViewModelProvider before
     * any request is made.
     */
    private var viewModel : PebbleViewModel = PebbleViewModel()
    private var categoryRecycler: RecyclerView? = null
    private var viewPager2: ViewPager2? = null
    private var adapter: PebbleCategoryLvl2Adapter? = null
    private var categoryId: String? = null
    private var hashTag: String? = null
    private var influencerId: String? = null
    private var brandId: String? = null
    private var seriesId: Array<String>? = null
    /**
     * Index of the most recently requested page. It is raised before each next-page request and
     * lowered when that request's response fails.
     */
    private var currentPage = 0
    /**
     * Raised on every fresh category load. Responses captured under an older value are ignored, so
     * a slow reply for a previous category cannot append to the current one.
     */
    private var categoryLoadGeneration = 0
    private var pebbleAdapter: PebbleAdapter? = null
    private var seriesAdapter : PebbleSeriesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pebble_result)

        categoryId = intent.getStringExtra("id")
        hashTag = intent.getStringExtra("hashtag")
        influencerId = intent.getStringExtra("influencer_id")
        brandId = intent.getStringExtra("brand_id")
        seriesId = intent.getStringArrayExtra("series_id")
        Log.d(TAG, "onCreate: $seriesId")

        bindViews()
        viewModel = ViewModelProvider(this).get(PebbleViewModel::class.java)

        // Only the first non-null extra in this order is used, so an intent carrying several
        // extras is treated as a category request.
        if (categoryId != null){
            setUpViewPager()
            getPebbleByCategoryId(categoryId!!,true)

            getLevel2Categories()
        }
        else if(hashTag != null){
            setUpViewPager()
            getPebbleByHashTag(hashTag!!)
        }
        else if (influencerId != null){
            setUpViewPager()
            getPebbleByInfluencerId(influencerId!!)
        }else if (brandId != null){
            setUpViewPager()
            getPebbleByBrandId(brandId!!)
        }else if (seriesId!= null){

            // The series branch skips setUpViewPager, so only the orientation is set here and the
            // series adapter is installed once its response arrives.
            viewPager2?.orientation = ViewPager2.ORIENTATION_VERTICAL
            getPebbleSeriesById()
        }

    }

    private fun getPebbleSeriesById() {
        viewModel.getPebbleSeriesById(sharedPreference.getToken(this), seriesId!!)
            .observe(this){
                if(it.success && it.payload != null){
                    // The series response replaces the adapter outright, and no page callback is
                    // attached, so this feed never requests more.
                    seriesAdapter = PebbleSeriesAdapter(this,it.payload as ArrayList<PebbleSeriesResponse.Series>,null)
                    viewPager2?.adapter = seriesAdapter
                }
            }
    }

    private fun getPebbleByBrandId(brandId: String) {
        ViewModelProvider(this).get(InfluencerBrandViewModel::class.java).getPebbleInfoByBrandId(sharedPreference.getToken(this),brandId,currentPage)
            .observe(this){
                if (it.success && it.payload != null){
                    pebbleAdapter?.list?.addAll(it.payload as ArrayList<Payload>)
                    pebbleAdapter?.notifyDataSetChanged()
                    attachViewPagerListener()
                }
                else{
                    // Lowering the page means that reaching the last item again retries the same
                    // page. For example, if page 2 fails, currentPage drops back to 1, and the
                    // next swipe to the end requests page 2 again.
                    currentPage--
                }
            }
    }

    private fun getPebbleByInfluencerId(influencerId: String) {
        ViewModelProvider(this).get(InfluencerBrandViewModel::class.java).getPebbleInfoByInfluencerId(sharedPreference.getToken(this),influencerId,currentPage)
            .observe(this){
                if (it.success && it.payload != null){
                    pebbleAdapter?.list?.addAll(it.payload as ArrayList<Payload>)
                    pebbleAdapter?.notifyDataSetChanged()
                    attachViewPagerListener()
                }
                else{
                    currentPage--
                }
            }
    }

    private fun setUpViewPager() {
        // Loaders append to this adapter's list, so it has to be in place before any response
        // arrives, otherwise results are dropped through the null-safe calls.
        pebbleAdapter = PebbleAdapter(this,ArrayList(),null,false)
        viewPager2?.adapter = pebbleAdapter
        viewPager2?.orientation = ViewPager2.ORIENTATION_VERTICAL
    }


    private fun getPebbleByHashTag(hashTag: String) {
        viewModel.getPebbleByHashtag(sharedPreference.getToken(this),hashTag,currentPage).observe(this){
            if (it.success && it.payload != null){
                pebbleAdapter?.list?.addAll(it.payload as ArrayList<Payload>)
                pebbleAdapter?.notifyDataSetChanged()
                attachViewPagerListener()
            }
            else{
                currentPage--
            }
        }
    }

    private var pageCallbackAttached = false

    /**
     * Registers the paging callback once; the loaders call this after every page.
     */
    private fun attachViewPagerListener() {
        // Every successful page calls this method, so without the flag each page would add another
        // callback. Each of those callbacks would then raise currentPage and fire its own request.
        if (pageCallbackAttached) return
        pageCallbackAttached = true
        viewPager2?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // Load the next page once the last item is reached
                if (position == viewPager2?.adapter?.itemCount?.minus(1)){
                    // With 10 items loaded, selecting position 9 equals itemCount minus 1. That
                    // raises currentPage from 0 to 1 and requests page 1 for whichever source is
                    // set.
                    currentPage++
                    if (hashTag != null){
                        getPebbleByHashTag(hashTag!!)
                    }else if (influencerId != null){
                        getPebbleByInfluencerId(influencerId!!)
                    }else if (brandId != null){
                        getPebbleByBrandId(brandId!!)
                    }
                    else if (categoryId != null){
                        // Passing false keeps the loaded items and the page counter, so the new
                        // page is appended rather than restarting the list.
                        getPebbleByCategoryId(categoryId!!,false)
                    }
                }
            }
        })
    }

    private fun getLevel2Categories() {
        viewModel.getPebbleCategoriesLvl2(sharedPreference.getToken(this),categoryId!!)
            .observe(this){
                if (it.success && it.payload != null){
                    adapter = PebbleCategoryLvl2Adapter(this,it.payload as ArrayList<PebbleLvl2CategoryResponse.Payload>,this)
                    categoryRecycler?.adapter = adapter

                    // A synthetic "All" entry carrying the parent category id is put first and
                    // selected. Tapping it therefore reloads the parent category through
                    // onCategorySelected.
                    val payloadElement = PebbleLvl2CategoryResponse.Payload(categoryId!!,"All")
                    adapter?.dataSet?.add(index = 0,element = payloadElement )
                    adapter?.selectedIndex = 0
                    adapter?.notifyItemInserted(0)

                }
            }
    }

    private fun getPebbleByCategoryId(id: String,isInit:Boolean) {

        if (isInit){
            categoryLoadGeneration++
            currentPage = 0
            // The list is cleared before the request, so items from the previous category
            // disappear right away instead of staying until the new page arrives.
            pebbleAdapter?.list?.clear()
            pebbleAdapter?.notifyDataSetChanged()
        }
        // The generation value is captured per request and compared when that request's response
        // is delivered.
        val generation = categoryLoadGeneration
        viewModel.getPebbleByCategoryId(sharedPreference.getToken(this),id,currentPage)
            .observe(this){
                // A stale response also returns before the failure branch, so it cannot lower
                // currentPage for the category now shown.
                if (generation != categoryLoadGeneration) return@observe
                if (it.success && it.payload != null){
                    pebbleAdapter?.list?.addAll(it.payload!!)
                    pebbleAdapter?.notifyDataSetChanged()
                    attachViewPagerListener()
                }
                else{
                    currentPage--
                }
            }
    }


    private fun bindViews() {
        viewPager2 = findViewById(R.id.viewPager2)
        categoryRecycler = findViewById(R.id.category_recycler_view)
        // The subcategory chips scroll sideways, above the vertical pebble pager.
        categoryRecycler?.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
    }

    /**
     * The unused View parameter matches the signature that android:onClick handlers take.
     */
    fun onClickBack(view: View) {
        finish()
    }

    override fun onCategorySelected(item: PebbleLvl2CategoryResponse.Payload, position: Int) {
        // Reloads from page 0 for the tapped category, which later pages then follow, then moves
        // the highlight to its position.
        categoryId = item.id
        getPebbleByCategoryId(item.id,true)
        adapter?.selectedIndex = position
        // The whole list is redrawn, so the previously highlighted chip loses its highlight as
        // well.
        adapter?.notifyDataSetChanged()
    }


}
