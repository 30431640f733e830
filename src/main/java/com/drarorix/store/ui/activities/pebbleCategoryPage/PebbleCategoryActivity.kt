/*
 * Lists the category payloads passed in under the "payload" extra in a recycler view, using
 * PebbleCategoryLvl1Adapter with showAll enabled, and opens PebbleResultActivity with the id of
 * whichever category is tapped. The activity acts as the adapter's click listener, so taps come
 * back through onCategoryClicked. onCreate depends on its order: the enter/exit transition is set
 * up before super.onCreate, and views are bound before the adapter is attached. initToolbar sets
 * the title and fonts, then hands the app bar to HeaderUtil.
 */
package com.drarorix.store.ui.activities.pebbleCategoryPage

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.drarorix.store.R
import com.drarorix.store.model.pebbleCategory.Payload
import com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters.PebbleCategoryLvl1Adapter
import com.drarorix.store.ui.activities.pebbleResults.PebbleResultActivity
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.Header
import com.drarorix.store.util.HeaderUtil
import io.sentry.Sentry

class PebbleCategoryActivity : AppCompatActivity() , PebbleCategoryLvl1Adapter.PebbleCategoryListener {

    private var recyclerView: RecyclerView? = null
    private lateinit var header: Header
    private lateinit var cartQuantityTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate and setContentView, and passes a transition name that
        // the discover screen is expected to share.
        AnimationUtil.initEnterExitTransition(this, window, "discoverToViewAllCategories")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pebble_category)

        // The launcher must put a serializable list of Payload under "payload"; if the extra is
        // missing, null is cast to a non-null type and this line throws.
        val pebbleCategories = intent.getSerializableExtra("payload") as ArrayList<Payload>

        intent.getStringArrayExtra("name")

        // This must come before the adapter step; otherwise recyclerView is still null and the
        // safe call would silently attach nothing.
        bindViews()

        setUpRecyclerViewAdapter(pebbleCategories)

        initToolbar()
    }

    private fun setUpRecyclerViewAdapter(pebbleCategories: ArrayList<Payload>) {
        // The activity is passed both as the context and as the click listener.
        val adapter = PebbleCategoryLvl1Adapter(this, pebbleCategories, this)
        adapter.showAll = true
        recyclerView?.adapter = adapter
    }

    private fun bindViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun initToolbar() {
        val appBarLayout: AppBarLayout = findViewById(R.id.collapsing_toolbar_layout)
        val collapsingToolbarLayout: CollapsingToolbarLayout =
            appBarLayout.findViewById(R.id.collapsing_toolbar)
        val toolbar: Toolbar? = appBarLayout.findViewById(R.id.toolbar)

        toolbar?.title = "Trending Categories"

        // If font loading fails, the error is sent to Sentry and the collapsing toolbar keeps its
        // current typefaces instead of crashing the screen.
        try {
            val boldTypeface = ResourcesCompat.getFont(this, R.font.gilroy_bold)
            val mediumTypeface = ResourcesCompat.getFont(this, R.font.gilroy_medium)
            collapsingToolbarLayout.setCollapsedTitleTypeface(boldTypeface)
            collapsingToolbarLayout.setExpandedTitleTypeface(mediumTypeface)
        } catch (e: Exception) {
            Sentry.captureException(e)
        }

        val headerUtil = HeaderUtil(appBarLayout, this, this, this)
        headerUtil.init()
    }

    /**
     * Only the category id is sent on, under the "id" extra; the other Payload fields stay here.
     */
    override fun onCategoryClicked(item: Payload) {
        val intent = Intent(this, PebbleResultActivity::class.java)
        intent.putExtra("id", item.id)
        startActivity(intent)
    }
}
