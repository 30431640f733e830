/*
 * Reads the collection's catalog ids from the intent and fills a two-column grid in batches of 20.
 * Ownership is decided by comparing the intent's influencer_id with the one stored on the device.
 * A signed-in non-owner gets the wishlist map loaded into the adapter, and both heart clicks and
 * product details read that map. Edit and delete both end this screen with RESULT_OK so the caller
 * can react. A failed delete leaves the screen open with a toast.
 */
package com.drarorix.store.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3ViewModel
import com.drarorix.store.ui.activities.categoryLevel3.adapters.GetCatalogByIdAdapter
import com.drarorix.store.ui.activities.collections.CollectionsViewModel
import com.drarorix.store.ui.activities.collections.DeleteCollectionRequest
import com.drarorix.store.ui.activities.collections.EditCreatedCollection
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.sharedPreference

/**
 * A creator collection's products, opened from the collection tabs with the "collection" bundle
 * (catalog_id), title, collection_id, collection_image, influencer_id and status. The creator who
 * owns it gets copy-link rows, Edit (EditCreatedCollection) and Delete; its result (collectionDrafted,
 * collectionPublished, or collectionDeleted with collectionTitle) goes back to the caller.
 * Others get wishlist hearts.
 */
class ShowCollectionProducts : AppCompatActivity(), GetCatalogByIdAdapter.OnProductSelectedListener {
    /**
     * Created once in onCreate with an empty list; loadProducts appends each batch to its dataSet.
     */
    private lateinit var adapter: GetCatalogByIdAdapter
    /**
     * Serves the wishlist, catalog and wishlist add/delete calls; CollectionsViewModel is fetched
     * separately, only for delete.
     */
    private lateinit var viewModel: CategoryLevel3ViewModel
    private var catalogIds = ArrayList<String>()

    // EditCreatedCollection answers OK on save and on its own back button; that answer is passed on.
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any other result code, such as a cancel, leaves this screen open and unchanged.
        if (it.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, it.data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_collection_products)
        viewModel = ViewModelProvider(this)[CategoryLevel3ViewModel::class.java]
        // A missing bundle or list yields an empty list, and loadProducts(0) then returns at once,
        // leaving the grid empty.
        catalogIds = intent.getBundleExtra("collection")?.getStringArrayList("catalog_id") ?: ArrayList()
        val influencerId = intent.getStringExtra("influencer_id")
        // Owner only when the extra is present and equal to the stored influencer id; a null extra
        // never matches.
        val owner = influencerId != null && influencerId == sharedPreference.getData(this, "influencer_id")
        // Owner mode is passed as 1 and everyone else as 0. The user id falls back to an empty
        // string when none is stored.
        adapter = GetCatalogByIdAdapter(this, ArrayList(), this, HashMap(), if (owner) 1 else 0,
            intent.getStringExtra("status"), sharedPreference.getUserID(this) ?: "")
        findViewById<RecyclerView>(R.id.collection_products_rv).also {
            it.layoutManager = GridLayoutManager(this, 2)
            it.adapter = adapter
        }
        findViewById<TextView>(R.id.collection_title_tv).text = intent.getStringExtra("title")
        findViewById<View>(R.id.collection_back_btn).setOnClickListener { finish() }
        findViewById<View>(R.id.collection_edit_tv).apply {
            visibility = if (owner) View.VISIBLE else View.GONE
            setOnClickListener {
                // Intent(intent) copies every extra of this screen, so the edit screen receives
                // the same collection bundle, title and ids, plus isEdit=true.
                editLauncher.launch(Intent(intent).setClass(this@ShowCollectionProducts, EditCreatedCollection::class.java).putExtra("isEdit", true))
            }
        }
        findViewById<View>(R.id.collection_delete_tv).apply {
            visibility = if (owner) View.VISIBLE else View.GONE
            setOnClickListener {
                AlertDialog.Builder(this@ShowCollectionProducts).setMessage("Delete this collection?")
                    .setPositiveButton("Delete") { _, _ -> deleteCollection() }
                    .setNegativeButton("Cancel", null).show()
            }
        }
        // Wishlist state is requested only for a non-owner who has both a token and a user id;
        // otherwise no wishlist call is made.
        val token = sharedPreference.getToken(this)
        val userId = sharedPreference.getUserID(this)
        if (!owner && token != null && userId != null) {
            viewModel.getWishListV2(token, userId).observe(this) {
                if (it.success && it.payload != null) {
                    // The payload is copied into a new HashMap before the grid redraws; a failed
                    // reply leaves the previous map in place.
                    adapter.wishListMap = HashMap(it.payload)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Starts the first batch; every later batch is chained from the previous reply.
        loadProducts(0)
    }

    /**
     * Fetches the products 20 ids at a time, each batch after the previous answer, keeping the
     * collection's order.
     */
    private fun loadProducts(from: Int) {
        if (from >= catalogIds.size) return
        // Example: 45 ids give three requests covering ids 0-19, 20-39 and 40-44. Each query is
        // shaped as app/catalog/basic?id=a&id=b&, with a trailing ampersand.
        val query = "app/catalog/basic?" + catalogIds.subList(from, minOf(from + 20, catalogIds.size)).joinToString("") { "id=$it&" }
        viewModel.getCatalogByIds(query).observe(this) {
            if (it.success && it.payload != null) {
                // Batches are appended in request order, and the next batch is requested only from
                // here, so the grid keeps the collection's order. A failed batch, or one with a
                // null payload, stops all later batches.
                adapter.dataSet.addAll(it.payload)
                adapter.notifyDataSetChanged()
                loadProducts(from + 20)
            }
        }
    }

    private fun deleteCollection() {
        val title = intent.getStringExtra("title") ?: ""
        // The collection id and title come from the intent; missing ones are sent as empty
        // strings, together with the action word "delete".
        val body = DeleteCollectionRequest(intent.getStringExtra("collection_id") ?: "", title, "delete")
        // ViewModelProvider(this) returns the activity's existing instance if one was already
        // created.
        ViewModelProvider(this)[CollectionsViewModel::class.java]
            .deleteCollectionRequest(sharedPreference.getToken(this) ?: "", body).observe(this) {
                // Only a reply with success set closes the screen; any other reply keeps it open
                // so the user can try again.
                if (it.success) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("collectionDeleted", true).putExtra("collectionTitle", title))
                    finish()
                } else {
                    Toast.makeText(this, "Could not delete the collection", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Opens product details tagged with the creator_store source. It passes the whole wishlist map
     * and whether this product is in it; wishlisted is false when the map is null.
     */
    override fun onProductsSelected(item: GetCatalogByIdsResponse.Payload) {
        val i = Intent(this, ProductDetailsActivity::class.java)
        i.putExtra("id", item.id)
        i.putExtra("brandId", item.brand_id)
        i.putExtra("source", "creator_store")
        i.putExtra("source_id", intent.getStringExtra("influencer_id"))
        i.putExtra("wishlistedItems", adapter.wishListMap)
        i.putExtra("wishlisted", adapter.wishListMap?.containsKey(item.id) == true)
        startActivity(i)
    }

    /**
     * Runs before the adapter toggles its own map, so the map still tells whether the product was
     * wishlisted. Adding records the collection's creator as the source.
     */
    override fun onCatalogWishListClicked(item: GetCatalogByIdsResponse.Payload, holder: GetCatalogByIdAdapter.MyViewHolder, position: Int) {
        // Without both a token and a user id, the sign-in screen opens and no wishlist call is
        // made.
        val token = sharedPreference.getToken(this)
        val userId = sharedPreference.getUserID(this)
        if (token == null || userId == null) {
            startActivity(Intent(this, SignUpSignInActivity::class.java))
            return
        }
        // Deletes when the map already holds the id and adds otherwise; a null map counts as not
        // wishlisted.
        if (adapter.wishListMap?.containsKey(item.id) == true) {
            viewModel.deleteFromWishList(token, AddToWishListRequest(item.id, userId))
        } else {
            val source = AddToWishListRequestV2.Source(intent.getStringExtra("influencer_id") ?: "", "creator_store")
            // The value returned by either wishlist call is not observed here.
            viewModel.addToWishListV2(token, AddToWishListRequestV2(userId, AddToWishListRequestV2.WishListCatalog(item.id, source)))
        }
    }

    /**
     * Left empty, so a delete click coming from the adapter has no effect on this screen.
     */
    override fun onDeleteClicked(item: GetCatalogByIdsResponse.Payload, holder: GetCatalogByIdAdapter.MyViewHolder, position: Int) {
    }
}
