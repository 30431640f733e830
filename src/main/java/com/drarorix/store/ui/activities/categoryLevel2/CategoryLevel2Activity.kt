/*
 * Shows the second-level categories beneath a first-level category whose id and name arrive as
 * intent extras, and opens the third-level screen when one is tapped. onCreate sets up the
 * transition, toolbar and views, reads the extras, then asks the view model for data. That data
 * comes back through a LiveData that the activity observes; each emitted response hides the
 * shimmer placeholder and appends the payload to the adapter. bindViews must run before
 * loadCategories, because the observer hides the shimmer layout that bindViews assigns.
 */
package com.drarorix.store.ui.activities.categoryLevel2

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.drarorix.store.R
import com.drarorix.store.model.GetCategoryLvl2Response
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.HeaderUtil
import io.sentry.Sentry

class CategoryLevel2Activity : AppCompatActivity(),CategoryLvl2Adapter.OnCategorySelectedListener {

    private var recyclerView : RecyclerView?= null
    private var shimmerLayout : ShimmerFrameLayout ?= null
    private var level1Name : String ?= null
    private var level1Id: String?= null

    /**
     * The provider-scoped instance replaces this value in onCreate before any request is made.
     */
    private var viewModel  = CategoryLevel2ViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets up the transition named for the move from level 1 to level 2, before the content
        // view is inflated.
        AnimationUtil.initEnterExitTransition(this,window,"transition_L1_L2")

        setContentView(R.layout.activity_category_level_2)

        initToolbar()

        bindViews()

        level1Id = intent.getStringExtra("lvl1_id")
        level1Name = intent.getStringExtra("lvl1_name")

        // Obtains the view model through the provider, so it is tied to this activity's lifecycle.
        viewModel = ViewModelProvider(this).get(CategoryLevel2ViewModel::class.java)
        // The adapter starts with an empty list, and loadCategories fills it once the response
        // arrives.
        val adapter = CategoryLvl2Adapter(this, ArrayList(),this)
        recyclerView?.adapter = adapter

        loadCategories(adapter)
    }

    private fun loadCategories(adapter: CategoryLvl2Adapter) {
        // If the lvl1_id extra is absent, no request is made and the shimmer keeps running.
        level1Id?.let { id ->
            viewModel.getCategoryLevel2(id).observe(this, Observer {
                // The shimmer is hidden on every emission, whether it reports success or failure.
                shimmerLayout?.visibility = View.GONE

                if (it.success) {
                    if (it.payload != null) {
                        // Adds to the existing list instead of replacing it. Each request returns
                        // a new LiveData, so this list receives a single response.
                        adapter.dataSet.addAll(it.payload!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    private fun bindViews() {
        shimmerLayout = findViewById(R.id.shimmer_layout)
        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.startShimmer()

        recyclerView = findViewById(R.id.category_lvl2_rv)
        recyclerView?.layoutManager = LinearLayoutManager(this)
    }

    private fun initToolbar() {
        val layout = findViewById<AppBarLayout>(R.id.collapsing_toolbar_layout)
        val collapsingToolbarLayout = layout.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        val toolbar = layout.findViewById<Toolbar>(R.id.toolbar)
        // Reads the extra directly because initToolbar runs before level1Name is assigned.
        toolbar.title = intent.getStringExtra("lvl1_name").toString()

        // If a font cannot be loaded, the error is reported to Sentry and the toolbar keeps its
        // default typefaces.
        try {
            val medium = ResourcesCompat.getFont(this, R.font.gilroy_bold)
            val regular = ResourcesCompat.getFont(this, R.font.gilroy_medium)

            collapsingToolbarLayout.setCollapsedTitleTypeface(medium)
            collapsingToolbarLayout.setExpandedTitleTypeface(regular)
        }catch (ex : Exception) {
            Sentry.captureException(ex)
        }

        HeaderUtil(layout,this,this,this).init()

    }

    override fun onCategorySelection(payload: GetCategoryLvl2Response.Payload, itemView: View) {
        // Forwards the level-1 id and name, together with the tapped item's id and name, under the
        // keys the next screen reads.
        startActivity(Intent(this,CategoryLevel3Activity::class.java).apply {
            putExtra("lvl1_id", level1Id)
            putExtra("id", payload.id)
            putExtra("name", payload.name)
            putExtra("level1_name", level1Name)
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Finishes through the activity transition so the return animation can play.
        ActivityCompat.finishAfterTransition(this)
    }

}
