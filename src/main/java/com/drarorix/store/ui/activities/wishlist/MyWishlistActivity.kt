/*
 * Shows the signed-in user's wishlist as a two-column product grid, from which products can be
 * opened or un-hearted. onCreate binds views, creates an empty adapter, then chains two LiveData
 * requests. The first fetches the wishlist as a map keyed by catalog id. The second fetches
 * catalog data for those keys, and the adapter's dataSet and wishListMap are filled from the two
 * results. That wishListMap is the shared state read later by product taps, heart toggles and the
 * result sent back on exit. Creator journey values saved when the screen is created are written
 * back on every resume, undoing changes made when a product was opened.
 */
package com.drarorix.store.ui.activities.wishlist

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.drarorix.store.R
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.ui.activities.categoryLevel3.adapters.GetCatalogByIdAdapter
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.util.HeaderUtil
import com.drarorix.store.util.sharedPreference

import io.sentry.Sentry

import java.io.Serializable

class MyWishlistActivity : AppCompatActivity(), GetCatalogByIdAdapter.OnProductSelectedListener {
    /**
     * Placeholder instance; onCreate replaces it with the ViewModelProvider-scoped one before any
     * request is made.
     */
    var viewModel: WishListViewModel = WishListViewModel()
    var token: String? = null
    var userId: String? = null
    var shimmerFrameLayout: ShimmerFrameLayout? = null
    private var mainLayout: LinearLayout? = null
    private var emptyListLayout: CoordinatorLayout? = null
    private var productRv: RecyclerView? = null
    var productAdapter: GetCatalogByIdAdapter? = null
    /**
     * Holds the creator_username journey value as it was when this screen was created; onResume
     * writes it back.
     */
    private var oldUsername = ""
    private var oldUserId = ""

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wishlist)

        bindViews()

        // ViewModelProvider returns the same ViewModel across configuration changes of this
        // activity.
        viewModel = ViewModelProvider(this).get(WishListViewModel::class.java)
        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)

        initToolbar()

        // Snapshot of the creator journey values taken before any product tap can overwrite them;
        // a missing value is kept as "".
        oldUsername = sharedPreference.getJourneyData(this, "creator_username") ?: ""
        oldUserId = sharedPreference.getJourneyData(this, "creator_id") ?: ""

        // The adapter starts with an empty list so the grid has an adapter before any data
        // arrives; later results are added to this same instance in place.
        productAdapter = GetCatalogByIdAdapter(this, arrayListOf(), this, null, 0, userId = userId.orEmpty())
        productRv?.adapter = productAdapter
        // Without a token nothing is requested. With a token, userId!! throws if no user id is
        // stored.
        if (token != null) {
            shimmerFrameLayout?.visibility = View.VISIBLE
            shimmerFrameLayout?.startShimmer()
            viewModel.getWishListV2(token!!, userId!!).observe(this) { response ->
                shimmerFrameLayout?.visibility = View.GONE
                if (response.success && response.payload != null) {
                    // success
                    if (response.payload!!.entries.isNotEmpty()) {
                        // The query lists every wishlist key as a repeated id parameter, e.g. keys
                        // "a" and "b" give "app/catalog/basic?id=a&id=b&", with the trailing
                        // ampersand kept.
                        var query = "app/catalog/basic?"
                        for (pId in response.payload!!.entries) {
                            query += "id=${pId.key}&"
                        }
                        viewModel.getCatalogByIds(query).observe(this) { response2->
                            // display products
                            if(response2.payload != null) {
                                // Catalog results are appended to the existing dataSet rather than
                                // replacing it.
                                productAdapter!!.dataSet.addAll(response2.payload!!)
                                // The wishlist map, not the catalog response, decides which ids
                                // count as hearted and supplies each item's source for product
                                // taps.
                                productAdapter!!.wishListMap = response.payload
                                productAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }else inflateEmptyListLayout()
                } else {
                    Log.d("Wishlisted", "Nhi hua")
                    // empty layout
                    inflateEmptyListLayout()
                }
            }
        }
    }

    private fun initToolbar() {
        val collapsingToolbarLayout = findViewById<AppBarLayout>(R.id.collapsing_toolbar_layout)
        val collapsingToolbar = collapsingToolbarLayout.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        val toolbar = collapsingToolbarLayout.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "My Wishlist"

        // If a font fails to load, the exception is reported to Sentry and the toolbar keeps its
        // default typefaces.
        try {
            val typefaceCollapsedTitle = ResourcesCompat.getFont(this, R.font.gilroy_bold) // Get the custom font

            val typefaceExpandedTitle = ResourcesCompat.getFont(this, R.font.gilroy_medium) // Get the custom font
            collapsingToolbar.setCollapsedTitleTypeface(typefaceCollapsedTitle)
            collapsingToolbar.setExpandedTitleTypeface(typefaceExpandedTitle)
        }catch (e:Exception) {
            Sentry.captureException(e)
        }

        HeaderUtil(collapsingToolbarLayout, this, this, this).init()

        // The header's wishlist shortcut is hidden because the user is already on this screen.
        val wishlistIcon = toolbar?.findViewById<ImageView>(R.id.wishlist_btn)
        wishlistIcon?.visibility = View.GONE
    }

    /**
     * Restores the creator journey snapshot, so values written by onProductsSelected before
     * opening a product do not outlast the return to this screen.
     */
    override fun onResume() {
        super.onResume()

        sharedPreference.setJourneyData(this@MyWishlistActivity, "creator_username",oldUsername)
        sharedPreference.setJourneyData(this@MyWishlistActivity, "creator_id",oldUserId)
    }

    private fun bindViews() {
        mainLayout = findViewById(R.id.main_layout)
        emptyListLayout = findViewById(R.id.empty_layout)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)

        productRv = findViewById<RecyclerView?>(R.id.wishlist_rv)?.apply {
            // Two columns per row.
            layoutManager = GridLayoutManager(this@MyWishlistActivity,2)
        }
    }

    /**
     * Fills the empty-state texts and image, wires its buttons, and swaps it in for the main
     * layout. It runs on a failed or empty wishlist load, or after the last item is removed.
     */
    private fun inflateEmptyListLayout() {
        val title = emptyListLayout?.findViewById<TextView>(R.id.title_tv)
        val description = emptyListLayout?.findViewById<TextView>(R.id.textViewDescription)
        val imageView = emptyListLayout?.findViewById<ImageView>(R.id.imageview)
        title?.text = "No items in wishlist."
        description?.text = "You have no items in your wishlist.\n Start adding!"
        imageView?.setImageResource(R.drawable.no_whislist)
        emptyListLayout?.findViewById<Button>(R.id.shopping_now_btn)?.setOnClickListener {
            // Starts home and finishes this activity, so back from home does not return to the
            // empty wishlist.
            startActivity(Intent(this,HomeActivity::class.java))
            finish()
        }

        // The empty layout's own toolbar returns the current map exactly as onBackPressed does.
        emptyListLayout?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("wishlistedItems", productAdapter?.wishListMap as Serializable?)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        emptyListLayout?.visibility = View.VISIBLE
        mainLayout?.visibility = View.GONE
    }

    /**
     * Opens product details flagged as wishlisted, passing the wishlist entry for this id as
     * creator_source.
     */
    override fun onProductsSelected(payload: GetCatalogByIdsResponse.Payload) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        intent.putExtra("source", "wishlist")
        intent.putExtra("id", payload.id)
        intent.putExtra("brandId", payload.brand_id)
        intent.putExtra("wishlisted", true)
        // The !! throws if the tapped id has no entry in wishListMap.
        intent.putExtra("creator_source",productAdapter?.wishListMap?.get(payload.id)!! as Serializable)
        // Journey values are overwritten only when the entry's source has a username. Otherwise
        // the previous values stay, and onResume restores the snapshot on return.
        if(productAdapter?.wishListMap?.get(payload.id)?.source?.username != null){
            val creatorId = productAdapter?.wishListMap?.get(payload.id)?.source?.id
            sharedPreference.setJourneyData(this,"creator_username", productAdapter?.wishListMap?.get(payload.id)?.source?.username)
            sharedPreference.setJourneyData(this,"creator_id", creatorId)

        }
        startActivity(intent)
    }

    override fun onCatalogWishListClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: GetCatalogByIdAdapter.MyViewHolder,
        position: Int
    ) {
        // Acts as a toggle: an id already in wishListMap is deleted on the server, and any other
        // id is added. On a successful add, the callback sets the filled heart icon.
        if (token != null) {
            if (productAdapter!!.wishListMap!!.containsKey(payload.id)) {
                // Remove the item from the wishlist
                viewModel.deleteFromWishList(
                    token!!, AddToWishListRequest(
                        catalog_id = payload.id,
                        user_id = userId!!
                    )
                ).observe(this) { response ->
                    if (response.success && response.payload) {
                        // Successfully removed from the wishlist
                        productAdapter!!.wishListMap!!.remove(payload.id)
                        // Both the map entry and the list row are removed only after the server
                        // confirms. notifyItemRemoved then animates just that row, using the
                        // position passed in by the adapter.
                        productAdapter?.dataSet?.removeAt(position)
                        productAdapter!!.notifyItemRemoved(position)
                    }
                    // Show the empty state once nothing is left
                    if (productAdapter!!.dataSet.isNullOrEmpty()) {
                        inflateEmptyListLayout()
                    }
                }
            } else {
                // Add the item to the wishlist
                viewModel.addToWishList(
                    token!!, AddToWishListRequest(
                        catalog_id = payload.id,
                        user_id = userId!!
                    )
                ).observe(this) { response: AddToWishListResponse ->
                    // update heart icon isFavorite -> true
                    holder.imageViewLike.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_heart_filled
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns the current wishlist map under "wishlistedItems" with RESULT_OK so the calling
     * screen can update its hearts. A null map is sent as a null extra.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("wishlistedItems", productAdapter?.wishListMap as Serializable?)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onDeleteClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: GetCatalogByIdAdapter.MyViewHolder,
        position: Int
    ) {
    }

}
