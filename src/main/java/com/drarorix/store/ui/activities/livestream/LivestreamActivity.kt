/*
 * Plays a live video stream with the IVS player and runs a shopping overlay on top of it:
 * comments, likes, sharing, a featured-product card, and a tagged-products sheet with wishlist and
 * add-to-cart actions. onCreate reads the token and user details from shared preferences and the
 * stream payload from the intent, and binds the views. It then asks LivestreamViewModel to join
 * the stream, and the join response supplies both the playback URL and the arn that later join and
 * comment requests need. Timed metadata cues from the player drive the overlay: comment and join
 * messages go to the top of the comment list, catalog messages pop up a product card, and live
 * messages update the viewer count. Every server call is observed with this activity as the
 * lifecycle owner.
 */
package com.drarorix.store.ui.activities.livestream

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.PlayerView
import com.amazonaws.ivs.player.Quality
import com.amazonaws.ivs.player.TextMetadataCue
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.imageview.ShapeableImageView
import com.drarorix.store.R
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.PostCommentRequest
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.PushJoinLivestreamRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.livestream.adapters.LiveStreamTaggedProductsAdapter
import com.drarorix.store.ui.activities.livestream.adapters.LivestreamCommentAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.VariantAdapter
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.sharedPreference

import java.nio.ByteBuffer

import kotlin.jvm.internal.Ref

import jp.wasabeef.glide.transformations.BlurTransformation

import org.json.JSONObject

/**
 * Implements the tagged-products adapter's listener, so product taps and heart taps inside the
 * tagged-products sheet come back to onProductSelect and onWishListClicked here.
 */
class LivestreamActivity : AppCompatActivity(), LiveStreamTaggedProductsAdapter.OnProductSelectedListener {
    /**
     * Assigned in bindViews; the lifecycle methods and handlePlayerEvents all dereference it, so
     * bindViews has to run in onCreate before any of them touch the player.
     */
    private lateinit var playerView: PlayerView
    var continueShoppingBtn: Button? = null
    var endStreamLayout: ConstraintLayout? = null
    var endStreamImage: ImageView? = null
    var sendCommentBtn: ImageButton? = null
    var recyclerViewComment: RecyclerView? = null
    var commentEt: EditText? = null
    /**
     * Holds JSONObject entries, newest first, filled from local posts, successful joins and
     * incoming cues.
     */
    private var commentAdapter: LivestreamCommentAdapter? = null
    private var token: String? = null

    var likeBtn: ImageButton? = null
    var shareBtn: ImageButton? = null
    private var userId: String? = null
    private var displayName: String? = null
    private  var taggedProductDialog: BottomSheetDialog? = null

    var taggedProductsBtn: ImageButton? = null

    var bottomLayout: ConstraintLayout? = null
    /**
     * Set only after startLiveStream's join call succeeds; postComment returns early while it is
     * still null.
     */
    private var arn:String?= null
    var livestreamHeader : ConstraintLayout? = null
    var influencerProfilePic: ImageView? = null
    var featuredProductBrand: TextView? = null
    var featuredProductName: TextView? = null
    var featuredProductBasePrice: TextView? = null
    var featuredProductCost: TextView? = null
    var featuredProductDiscount: TextView? = null
    var featuredProductImgae: ImageView? = null
    var productDetailsLayout: LinearLayout? = null
    private lateinit var viewModel: LivestreamViewModel
    private var userProfilePicUrl: String? = null
    /**
     * Read from the intent extra "payload"; onCreate dereferences it with !!, so the caller must
     * always supply it.
     */
    private var payload: GetLiveStreamResponse.Payload? = null
    /**
     * True between onPause and onResume; while it is set, an ENDED state does not switch the
     * screen to the end-of-stream layout.
     */
    private var pauseCalled = false
    var backBtn: ImageButton? = null

    var textViewCount: TextView? = null

    private var taggedProductAdapter: LiveStreamTaggedProductsAdapter? = null
    private var addToCartDialog: BottomSheetDialog? = null
    private var baggedProducts: ArrayList<GetCartResponse.Item>? = ArrayList()


    private var liveId: String? = null
    private var liveName: String? = null

    override fun onResume() {
        super.onResume()
        pauseCalled = false
        playerView.player.play()
    }

    override fun onPause() {
        super.onPause()
        pauseCalled = true
        playerView.player.pause()
    }
    /**
     * Pauses the player and then releases it; after release the player is not used again.
     */
    override fun onDestroy() {
        super.onDestroy()
        playerView.player.pause()
        playerView.player.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_livestream)
        viewModel = ViewModelProvider(this)[LivestreamViewModel::class.java]
        token = sharedPreference.getToken(this)
        liveId = intent.getStringExtra("live_id")
        liveName = intent.getStringExtra("live_name")
        // userId also keys the filter in onCue that drops incoming messages carrying this viewer's
        // own id.
        userId = getSharedPreferences("auth_token_production", MODE_PRIVATE).getString("user_id", null)
        displayName = getSharedPreferences("auth_token_production", MODE_PRIVATE).getString("full_name", null)
        if(token!=null){
            // The profile picture arrives asynchronously; if a comment is posted before it lands,
            // postComment fills userProfilePicUrl with a generated fallback instead.
            viewModel.getUserLoggedInDetail(token!!).observe(this) {
                if(it.payload != null){
                    userProfilePicUrl = it.payload.profile_image?.src
                }
            }
        }
        if(intent.hasExtra("payload")){
            payload = intent.getSerializableExtra("payload") as GetLiveStreamResponse.Payload
        }
        System.out.println("received live stream data : ${payload}")
        // bindViews must come first, because loadInfluencerInfo, handlePlayerEvents and the later
        // callbacks all write into the bound views.
        bindViews()
        initTaggedProductsBottomSheet(payload!!.catalog_ids)
        loadInfluencerInfo(payload!!)
        backBtn?.setOnClickListener {
            finish()
        }
        continueShoppingBtn?.setOnClickListener {
            finish()
        }
        likeBtn?.setOnClickListener {
            likeStream()
        }
        sendCommentBtn?.setOnClickListener {
            postComment()
        }
        taggedProductsBtn?.setOnClickListener {
            taggedProductDialog?.show()
        }

        // Sends a plain-text ACTION_SEND through a chooser; the message embeds payload.id, so the
        // receiving app gets a link to this particular stream.
        shareBtn?.setOnClickListener {
            val whatsappIntent = Intent(Intent.ACTION_SEND)
            whatsappIntent.type = "text/plain"
            val msg = "Join this amazing live stream on Streamora. \n https://streamora.example/live/${payload!!.id} "
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, "Streamora")
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, msg)
            startActivity(Intent.createChooser(whatsappIntent, "Share via"));
        }
        // The adapter must exist before startLiveStream runs, because the success callback in
        // joinLiveStream inserts into its dataSet.
        commentAdapter = LivestreamCommentAdapter(this, ArrayList())
        recyclerViewComment?.adapter = commentAdapter
        startLiveStream()
        handlePlayerEvents(payload!!.stream_end_image.src)
        // Paints the status and navigation bars black and keeps the screen on for as long as the
        // stream is shown.
        window.decorView.systemUiVisibility = 8
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this,R.color.black)
        window.navigationBarColor =  ContextCompat.getColor(this, R.color.black)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Announces the viewer to the stream using the arn from the join response. It needs token,
     * liveId and userId. On success it inserts a local entry shaped like an incoming cue ({type:
     * join, data: {name}}), so the adapter renders it the same way.
     */
    private fun joinLiveStream(arn: String) {
        if(token == null || liveId == null || userId == null)return
        val fullName = getSharedPreferences("auth_token_production", MODE_PRIVATE).getString("full_name", null)
        // The string template always produces a non-null String, so a missing full_name is sent as
        // the text null.
        viewModel.pushJoinLiveStream(token!!, liveId!!, PushJoinLivestreamRequest(arn, "$fullName", userId!!)).observe(this){
            if(it?.success == true){
                val json = JSONObject()
                    .put("type", "join")
                    .put("data", JSONObject().put("name", "$displayName"))
                commentAdapter?.dataSet?.add(0, json)
                commentAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Requests basic info for every influencer id but shows only the first result's profile image.
     */
    private fun loadInfluencerInfo(payload: GetLiveStreamResponse.Payload) {
        val req = GetInfluencerBasicRequest(payload.influencer_ids)
        viewModel.getInfluencerBasic(sharedPreference.getToken(this), req).
        observe(this){
            if(it.success && it.payload != null){
                Glide.with(this).load(it.payload[0].profile_image?.src).into(influencerProfilePic!!)
            }
        }
    }

    /**
     * Posting needs all five values; arn is set only after the join succeeds, so no comment can be
     * sent before then.
     */
    private fun postComment() {
        if(userId == null || liveId == null || token == null || arn == null || displayName == null)return
        // An empty input field means nothing is posted and the field is left as it is.
        if((commentEt?.text?.length!! <= 0))return
        // The fallback avatar URL is built from userId, so the same user always gets the same
        // generated image.
        if(userProfilePicUrl.isNullOrEmpty()){
            userProfilePicUrl = "https://www.tinygraphs.com/squares/${userId!!}?theme=seascapes&numcolors=4&size=220.svg"
        }
        val req = PostCommentRequest(
            arn = arn!!,
            description = commentEt!!.text.toString(),
            live_id = liveId!!,
            name = displayName!!,
            profile_image = PostCommentRequest.ProfileImage(userProfilePicUrl),
            user_id = userId!!
        )
        // Mirrors the shape of an incoming comment cue (type, data.name, data.profile_image.src,
        // data.description), so the adapter renders local and remote comments alike. onCue drops
        // messages whose data.id equals userId, so only this local copy of the viewer's own
        // comment is listed.
        val json = JSONObject()
            .put("type", "comment")
            .put(
                "data", JSONObject()
                    .put("name", displayName)
                    .put("profile_image", JSONObject().put("src", userProfilePicUrl))
                    .put("description", req.description)
            )
        commentAdapter?.dataSet?.add(0, json)
        commentAdapter?.notifyDataSetChanged()
        // The field is cleared before the request is sent. The observer ignores the response, so
        // the local entry stays whether or not the post succeeds.
        commentEt?.setText("")
        viewModel.postComment(token!!, liveId!!, req).observe(this){
        }
    }

    /**
     * Needs userId, liveId and token. On success it swaps in the liked icon; this method has no
     * unlike path.
     */
    private fun likeStream() {
        if(userId == null || liveId == null || token == null)return
        viewModel.postLike(token!!, PostLikeRequestBody(
            resourceType = "live",
            resourceId = liveId!!,
            userId = userId!!
        )).observe(this){
            if(it.success){
                likeBtn?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_like))
            }
        }
    }

    /**
     * The join response supplies arn and playbackURL. arn is stored before joinLiveStream runs,
     * and the player starts loading the URL afterwards; the load then produces the state changes
     * handled in handlePlayerEvents.
     */
    private fun startLiveStream() {
        if(token == null || liveId == null)return
        viewModel.joinLiveStream(token!!, liveId!!).observe(this){
            if(it?.success == true && it.payload != null){
                arn = it.payload.arn
                joinLiveStream(it.payload.arn)
                playerView.player.load(Uri.parse(it.payload.playbackURL))
            }
        }
    }
    /**
     * Hides the duration, play, seek and position controls, then registers one listener that maps
     * player states and metadata cues onto the overlay.
     */
    private fun handlePlayerEvents(endStreamImgUrl: String){
        playerView.controls.durationTextView.visibility=View.GONE
        playerView.controls.playButton.visibility=View.GONE
        playerView.controls.seekBar.visibility=View.GONE
        playerView.controls.positionTextView.visibility=View.GONE
        playerView.player.addListener(object : Player.Listener() {
            override fun onStateChanged(state: Player.State) {
                Log.i("PlayerLog", "Current state: $state")

                when (state) {
                    Player.State.BUFFERING,
                    Player.State.READY -> {
                        //live
                        playerView.visibility = View.VISIBLE
                        commentEt?.isEnabled = true
                        endStreamLayout?.visibility = View.GONE
                        bottomLayout?.visibility = View.VISIBLE
                        // The play button is hidden, so playback starts here automatically once
                        // the stream is buffering or ready.
                        playerView.player.play()
                    }
                    Player.State.PLAYING -> {
                        //live
                        playerView.visibility = View.VISIBLE
                        commentEt?.isEnabled = true
                        endStreamLayout?.visibility = View.GONE
                        bottomLayout?.visibility = View.VISIBLE
                        Log.i(
                            "IVSPlayer",
                            "Available Qualities: ${playerView.player.qualities}"
                        )
                    }
                    // Unless the activity is paused, hides the player, the bottom layout and
                    // comment input, and shows the end layout with a blurred copy of the payload's
                    // stream_end_image.
                    Player.State.ENDED -> {
                        if(!pauseCalled){
                            playerView.visibility = View.GONE
                            commentEt?.isEnabled = false
                            endStreamLayout?.visibility = View.VISIBLE
                            bottomLayout?.visibility = View.GONE
                            Glide.with(this@LivestreamActivity)
                                .load(payload!!.stream_end_image.src)
                                .apply(
                                    RequestOptions.bitmapTransform(BlurTransformation(25, 3))
                                )
                                .into(endStreamImage!!)
                        }

                    }
                    else -> {}
                }
            }

            // Only TextMetadataCue is handled. Its text is parsed as JSON and dispatched on
            // "type": comment and join go to the comment list, catalog goes to
            // updateFeaturedProduct, and live goes to the viewer count.
            override fun onCue(cue: Cue) {
                if(cue is TextMetadataCue){
                    Log.i("IVSPlayer", "Received Text Metadata: " + cue.text)
                    // JSONObject throws JSONException on text that is not JSON, and get and
                    // getJSONObject throw when a key is missing. Each cue must therefore carry
                    // type, and comment and join cues must also carry data.id.
                    var json = JSONObject(cue.text)
                    if(json.get("type") == "comment" || json.get("type") == "join"){
                        //comment
                        if(json.getJSONObject("data").get("id") != userId){
                            commentAdapter?.dataSet?.add(0, json)
                            commentAdapter?.notifyDataSetChanged()
                        }
                    }else if(json.get("type") == "catalog"){
                        var id = json.getJSONObject("data").getString("id")
                        updateFeaturedProduct(id)
                    }else if(json.get("type") == "live"){
                        // data.count must be an integer; it replaces the displayed viewer count
                        // as-is.
                        textViewCount?.text= json.getJSONObject("data").getInt("count").toString()
                    }

                }
            }

            // The remaining listener callbacks are empty overrides.
            override fun onAnalyticsEvent(eventName: String, eventData: String) {}
            override fun onDurationChanged(duration: Long) {}
            override fun onError(exception: PlayerException) {}
            override fun onQualityChanged(quality: Quality) {}
            override fun onRebuffering() {}
            override fun onSeekCompleted(position: Long) {}
            override fun onVideoSizeChanged(width: Int, height: Int) {}
            override fun onMetadata(type: String, data: ByteBuffer) {}
        })
    }

    /**
     * Fetches a single catalog entry by id, fills the product card from the first payload element,
     * and shows the card.
     */
    private fun updateFeaturedProduct(id: String) {
        var url = "app/catalog/basic?id=${id}"
        viewModel.getCatalogsById(url).observe(this) {
            if (it.success && it.payload != null) {
                productDetailsLayout?.visibility = View.VISIBLE
                featuredProductBrand?.text = it.payload[0].brand_info.name
                featuredProductName?.text = it.payload[0].name
                Glide.with(this).load(it.payload[0].featured_image.src).centerCrop()
                    .into(featuredProductImgae!!)
                featuredProductBasePrice?.text =
                    "${resources.getString(R.string.rupee_symbol)}${it.payload[0].base_price.value}"
                // The cost starts from retail_price and then applies the discount. For example,
                // with retail 1000, flat_off 150 gives 850, and percent_off 20 gives 1000 × 0.8 =
                // 800. Any other type leaves the retail price unchanged.
                var cost = it.payload[0].retail_price.value.toDouble()
                if(it.payload[0].discount_info != null){
                    if (it.payload[0].discount_info.type == "flat_off") {
                        cost -= it.payload[0].discount_info.value
                    }else if (it.payload[0].discount_info.type == "percent_off") {
                        cost*=(1-it.payload[0].discount_info.value/100.0)
                    }
                }
                // The percentage is computed against base_price, not retail_price, by comparing it
                // with the discounted cost.
                val discount = ShoppingUtil().discountPercentage(it.payload[0].base_price.value.toDouble(), cost)

                // toInt truncates rather than rounds, so a cost of 799.6 is shown as 799.
                featuredProductCost?.text = "${resources.getString(R.string.rupee_symbol)}${cost.toInt()}"
                featuredProductDiscount?.text =
                    "$discount% off"

                // Hide the featured product card again after a short while
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        Runnable {
                            productDetailsLayout?.visibility = View.GONE
                        },
                        7500
                    )


            }
        }



    }

    /**
     * Built once from onCreate and shown whenever taggedProductsBtn is tapped. A shimmer
     * placeholder is shown until the catalog request returns.
     */
    fun initTaggedProductsBottomSheet(catalogIds: List<String>){
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_tagged_products, null)
        taggedProductDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

        taggedProductDialog!!.setContentView(view)

        val recyclerView: RecyclerView = view.findViewById(R.id.tagged_products_rv)
        recyclerView.layoutManager =LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter is created before updateWishlist, because that callback stores the wishlist
        // map on this adapter.
        taggedProductAdapter = LiveStreamTaggedProductsAdapter(this, ArrayList(), this)
        val shimmerFrameLayout = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)
        shimmerFrameLayout.startShimmer()
        shimmerFrameLayout.visibility = View.VISIBLE
        updateWishlist()
        // Each id is appended as a repeated query parameter. For ids a and b the URL becomes
        // app/catalog/basic?id=a&id=b& with a trailing ampersand; an empty list leaves just
        // app/catalog/basic?.
        var url = "app/catalog/basic?"
        catalogIds.forEach {
            url+="id=$it&"
        }
        // The shimmer is hidden whatever the result. The adapter is attached only when payload is
        // non-null; otherwise the list stays empty.
        viewModel.getCatalogsById(url).observe(this){
            shimmerFrameLayout.visibility = View.GONE
            if(it.payload != null){
                taggedProductAdapter!!.dataSet.addAll(it.payload)
                recyclerView.adapter = taggedProductAdapter
            }
        }
    }

    /**
     * Replaces the adapter's whole wishlist map with the server's; onWishListClicked reads that
     * map to choose between add and delete.
     */
    private fun updateWishlist() {
        if(token == null || userId == null)return
        viewModel.getWishList(token!!, userId!!).observe(this){
            if(it.success && it.payload != null){
                taggedProductAdapter!!.wishListMap = it.payload
            }
        }
    }

    /**
     * Most lookups are scoped to bottom_layout, which must exist because of the !!. The player,
     * header, back button and end-of-stream views are looked up on the activity's root.
     */
    fun bindViews(){
        bottomLayout = findViewById(R.id.bottom_layout)
        taggedProductsBtn = bottomLayout!!.findViewById(R.id.tag_product_btn)
        livestreamHeader = findViewById(R.id.livestream_header)
        playerView = findViewById(R.id.video_player)
        recyclerViewComment = bottomLayout?.findViewById(R.id.comments_rv)
        commentEt = bottomLayout?.findViewById(R.id.comment_et)
        sendCommentBtn = bottomLayout?.findViewById(R.id.send_comment_btn)
        likeBtn = bottomLayout?.findViewById(R.id.like_btn)
        influencerProfilePic = bottomLayout?.findViewById(R.id.imageViewInfluencer)
        featuredProductBrand = bottomLayout?.findViewById(R.id.textViewBrand)
        featuredProductName = bottomLayout?.findViewById(R.id.textviewProductName)
        featuredProductBasePrice = bottomLayout?.findViewById(R.id.realPrice_SP_TV)
        featuredProductCost = bottomLayout?.findViewById(R.id.textViewPrice)
        featuredProductDiscount = bottomLayout?.findViewById(R.id.discount_SP_TV)
        featuredProductImgae = bottomLayout?.findViewById(R.id.imageViewProduct)
        textViewCount = bottomLayout?.findViewById(R.id.textViewCount)
        shareBtn = bottomLayout?.findViewById(R.id.share_btn)
        productDetailsLayout = bottomLayout?.findViewById(R.id.product_details)
        endStreamImage = findViewById(R.id.end_stream_image)
        backBtn = findViewById(R.id.back_btn)
        endStreamLayout = findViewById(R.id.end_stream_layout)
        continueShoppingBtn = findViewById(R.id.continue_shopping_button)



    }

    /**
     * Builds a fresh add-to-cart dialog on every tap, replacing the previous one held in
     * addToCartDialog.
     */
    override fun onProductSelect(payload: GetCatalogByIdsResponse.Payload) {
        inflateAddToCartBottomSheet(payload)
        addToCartDialog?.show()
    }

    /**
     * If the product's id is already a key in the wishlist map, it is removed from the wishlist;
     * otherwise it is added. A token is required, and userId is dereferenced with !!.
     */
    override fun onWishListClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: LiveStreamTaggedProductsAdapter.MyViewHolder
    ) {
        if(token == null )return
        if(taggedProductAdapter!!.wishListMap!!.containsKey(payload.id)){
            viewModel.deleteFromWishList(
                token!!, AddToWishListRequest(
                    catalog_id = payload.id,
                    user_id = userId!!
                )
            ).observe(this){
                // Resets the heart to a black outline once the delete call responds, without
                // checking whether it succeeded.
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_border))
                holder.imageViewLike.drawable.setTint(ContextCompat.getColor(this, R.color.black))
            }
        }else{
            viewModel.addToWishList(token!!, AddToWishListRequest(
                catalog_id = payload.id,
                user_id = userId!!
            )
            ).observe(this){
                // Records the id so the next tap on this heart takes the delete branch.
                taggedProductAdapter!!.wishListMap!!.put(payload.id, true)
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_filled))
            }
        }
    }

    /**
     * Shows the product image and its discounted unit price, a quantity stepper starting at 1, and
     * a variant list loaded by catalog id. Add to Bag is refused until a variant is picked.
     */
    private fun inflateAddToCartBottomSheet(payload: GetCatalogByIdsResponse.Payload) {
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_product_details, null)
        addToCartDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

        addToCartDialog!!.setContentView(view)
        val quantityTv: TextView = view.findViewById(R.id.quantity_tv)
        val addBtn: ImageView = view.findViewById(R.id.add_btn)
        val minusBtn: ImageView = view.findViewById(R.id.minus_btn)
        val productCost: TextView = view.findViewById(R.id.price_tv)
        val productImage: ShapeableImageView = view.findViewById(R.id.imageViewProduct)
        val addToBagBtn: Button = view.findViewById(R.id.add_to_cart_btn)
        addToBagBtn.text = "Add to Bag"
        Glide.with(this).load(payload.featured_image.src)
            .into(productImage)
        view.findViewById<ImageButton>(R.id.cart_btn).setOnClickListener {
            startActivity(
                Intent(this,
                    CartActivity::class.java)
            )
        }
        // Uses the same discount rule as updateFeaturedProduct. Ref holders let the lambdas and
        // IncreaseQuantityClickListener share one mutable quantity and unit cost.
        val cost = Ref.DoubleRef().apply { element = payload.retail_price.value.toDouble() }
        if (payload.discount_info != null) {
            if (payload.discount_info.type == "flat_off") {
                cost.element -= payload.discount_info.value
            } else if (payload.discount_info.type == "percent_off") {
                cost.element *= (1 - payload.discount_info.value / 100.0)
            }
        }
        productCost.text = "${resources.getString(R.string.rupee_symbol)}${cost.element.toInt()}"
        val quantity = Ref.IntRef().apply { element = 1 }
        quantityTv.text = "${quantity.element}"

        // Receives the same quantity and cost holders that the minus handler reads, so both
        // buttons work on one shared value.
        addBtn.setOnClickListener(IncreaseQuantityClickListener(quantity, quantityTv, productCost, this, cost))
        minusBtn.setOnClickListener {
            // Quantity never drops below 1. The total is quantity × unit cost, truncated: 2 ×
            // 449.5 shows as 899.
            if(quantity.element>1){
                quantity.element-=1
                quantityTv.text = "${quantity.element}"
                productCost.text = "${resources.getString(R.string.rupee_symbol)}${(quantity.element*cost.element).toInt()}"
            }else Toast.makeText(this, "Minimum quantity is 1", Toast.LENGTH_LONG).show()
        }
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Holds the text "null" rather than Kotlin null until a variant is picked; the Add to Bag
        // handler checks for that text.
        var variantId: String? = "null"
        var sku: String? = null
        // The variant list arrives asynchronously, and each selection overwrites variantId and
        // sku.
        viewModel.getCatalogInfo(payload.id).observe(this) {
            if (it.success && it.payload != null) {
                recyclerView.adapter = VariantAdapter(
                    this,
                    it.payload.variants as ArrayList<GetCatalogInfoByIdResponse.Variant>,
                    object : VariantAdapter.OnVariantSelectedListener {
                        override fun onVariantSelect(variant: GetCatalogInfoByIdResponse.Variant) {
                            variantId = variant.id
                            sku = variant.sku
                        }
                    }
                )
            }
        }
        // Checks run in this order: a variant must be picked, the Go to Bag label opens the cart,
        // then token and userId must be present before addToCart is called.
        addToBagBtn.setOnClickListener {
            if(variantId == "null"){
                Toast.makeText(this, "Please select a variant", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The button label doubles as state: after a successful add it reads Go to Bag, and
            // tapping it then opens the cart and restores the label.
            if(addToBagBtn.text == "Go to Bag"){
                startActivity(
                    Intent(this, CartActivity::class.java)
                )
                addToBagBtn.text = "Add to Bag"
                return@setOnClickListener
            }

            token ?: return@setOnClickListener

            if(userId == null)return@setOnClickListener

            // Sends the userId as id, together with the chosen quantity and variant; source is
            // always null here.
            viewModel.addToCart(token!!, AddToCartRequestBody(
                catalog_id = payload.id,
                id = userId!!,
                quantity = quantity.element,
                variant_id = variantId!!,
                source = null
            )).observe(this){
                // On success the sheet is collapsed and then dismissed. On failure the server's
                // error text is shown in a toast.
                if (it.success) {
                    addToBagBtn.text = "Go to Bag"
                    Toast.makeText(this, "Product Added", Toast.LENGTH_SHORT).show()
                    addToCartDialog?.behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    addToCartDialog?.dismiss()
                } else Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * The add button's step: one more unit, and the total shown for the new quantity.
         */
        @JvmStatic
        fun handleClick(quantity: Ref.IntRef, quantityTv: TextView, productCostTv: TextView, activity: LivestreamActivity, unitCost: Ref.DoubleRef, view: View?) {
            quantity.element += 1
            quantityTv.text = "${quantity.element}"
            // The total is truncated, not rounded: a quantity of 3 at 333.33 gives 999.99, which
            // is shown as 999.
            productCostTv.text = "${activity.resources.getString(R.string.rupee_symbol)}${(quantity.element * unitCost.element).toInt()}"
        }
    }
}
