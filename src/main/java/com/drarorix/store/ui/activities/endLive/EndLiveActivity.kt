/*
 * Shows the screen seen after a live stream has ended: a blurred end-of-stream image and a
 * horizontal list of the products tagged in that stream. onCreate binds the views first, then
 * reads the stream payload from the launching intent. initTaggedProductsBottomSheet needs
 * taggedProductBottomSheet, so bindViews must run before it. It builds a catalog query from the
 * payload's ids and asks the activity-scoped LivestreamViewModel for them. The observed response
 * fills the adapter and hides the shimmer placeholder.
 */
package com.drarorix.store.ui.activities.endLive

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.ui.activities.livestream.LivestreamViewModel
import com.drarorix.store.ui.activities.livestream.adapters.LiveStreamTaggedProductsAdapter
import jp.wasabeef.glide.transformations.BlurTransformation

class EndLiveActivity : AppCompatActivity(), LiveStreamTaggedProductsAdapter.OnProductSelectedListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_live)

        bindViews()

        // A missing extra leaves payload null, so the !! below throws inside the try. Neither the
        // product list nor the image is loaded, and the screen stays up.
        payload = intent.getSerializableExtra("payload") as GetLiveStreamResponse.Payload?

        try {

            // Runs before the image load, so an exception here also skips the blurred image.
            initTaggedProductsBottomSheet(payload!!.catalog_ids)

            Glide.with(this).load(payload!!.stream_end_image.src)
                .transform(BlurTransformation(50))
                .into(streamEndIv!!)
        } catch (e: Exception) { e.printStackTrace() }

        // Sits outside the try, so the back button works even when loading the payload failed.
        backBtn?.setOnClickListener { finish() }
    }

    fun initTaggedProductsBottomSheet(catalogIds: List<String>) {

        val catalogListRv =
            taggedProductBottomSheet?.findViewById<RecyclerView>(R.id.tagged_products_rv)
        catalogListRv?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        taggedProductAdapter = LiveStreamTaggedProductsAdapter(this, ArrayList(), this)
        taggedProductAdapter?.isInfluencer = true

        val shimmerEffect: ShimmerFrameLayout = taggedProductBottomSheet!!.findViewById(
            R.id.shimmer_layout
        )
        shimmerEffect.startShimmer()
        shimmerEffect.visibility = View.VISIBLE

        // Every id is appended with a trailing ampersand. For example, ids "a" and "b" give
        // "app/catalog/basic?id=a&id=b&", and an empty list gives just "app/catalog/basic?".
        var id_url = "app/catalog/basic?"
        catalogIds.forEach { id -> id_url += "id=${id}&" }

        // The observer is tied to this activity's lifecycle, so responses arriving after it is
        // destroyed are not delivered.
        ViewModelProvider(this)[LivestreamViewModel::class.java]
            .getCatalogsById(id_url)
            .observe(this) { catalogByIdsResponse: GetCatalogByIdsResponse ->

                shimmerEffect.visibility = View.GONE

                // A null payload only hides the shimmer, and no adapter is attached. The adapter
                // is attached only after the first non-null data arrives.
                catalogByIdsResponse.payload?.let {
                    taggedProductAdapter!!.dataSet.addAll(it)
                    catalogListRv?.adapter = taggedProductAdapter
                }
            }
    }

    override fun onProductSelect(payload: GetCatalogByIdsResponse.Payload) { }
    override fun onWishListClicked(payload: GetCatalogByIdsResponse.Payload, holder: LiveStreamTaggedProductsAdapter.MyViewHolder) { }

    private var payload: GetLiveStreamResponse.Payload? = null
    private var backBtn: ImageButton? = null
    private var streamEndIv: ImageView? = null
    private var taggedProductBottomSheet: LinearLayout? = null
    private var taggedProductAdapter: LiveStreamTaggedProductsAdapter? = null


    private fun bindViews() {
        backBtn = findViewById(R.id.back_btn)
        streamEndIv = findViewById(R.id.stream_end_image)
        taggedProductBottomSheet = findViewById(R.id.tagged_products_bs)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
