/*
 * Shows one catalog item: a vertical pager of its media, a draggable bottom sheet with price,
 * variants, brand policies, reviews and similar items, and controls for bag, wishlist, follow and
 * share. onCreate reads the catalog id and wishlist state from the intent, then loadProductDetails
 * fetches the item, fills the pager and calls initializeBottomSheet, which binds every sheet view
 * and starts the brand, review and recommendation requests. Cart contents, wishlist map, follow
 * state and token are fetched again in onResume, so results can come back in any order against one
 * shared set of fields. The wishlist map is handed back to the caller as the activity result when
 * the screen closes.
 */
package com.drarorix.store.ui.activities.productDetails

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToCartResponse
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.AddToWishListResponse
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.pebble.CatalogInfo
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.productDetails.adapters.ProductMediaViewPagerAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.ProductReviewAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.RRCPoliciesAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.SimilarProductsAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.VariantAdapter
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.viewReview.ViewReviewActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.drarorix.store.ui.activities.wishlist.WishListViewModel
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.SizeChartUtil
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.net.URLEncoder
import java.text.DecimalFormat

/**
 * Implements the variant picker's callback (onVariantSelect) and the similar-products callback
 * (onWishListClicked), so both adapters report user actions straight to this activity.
 */
class ProductDetailsActivity : AppCompatActivity(), VariantAdapter.OnVariantSelectedListener,
    SimilarProductsAdapter.OnOptionSelectedListener {
    val TAG: String = "ProductDetailsActivity"
    lateinit var viewModel: ProductDetailsViewModel
    lateinit var viewModelForBrand: InfluencerBrandViewModel
    var viewPager: ViewPager2? = null
    lateinit var productDetailsBottomSheet: RelativeLayout
    lateinit var productDetailsBottomSheetBehaviour: BottomSheetBehavior<RelativeLayout>
    var catalogId: String? = null
    /**
     * Set only by onVariantSelect; add-to-cart refuses to send a request while it is null, and
     * checkIfVariantAddedToCart matches cart items against it.
     */
    var selectedVariantId: String? = null
    var selectedSku: String? = null
    /**
     * Sent as the quantity of every add-to-cart request built in this class.
     */
    var quantity: Int = 1
    /**
     * The heart inside the bottom sheet, bound in initializeBottomSheet. It is lateinit, so
     * anything that touches it before the product has loaded must check isInitialized, as
     * getWishList does.
     */
    private lateinit var wishListBtn: ImageView
    private var addToCartBtn: Button? = null
    /**
     * Whether the current catalog id is in the user's wishlist; it picks the action of the
     * bottom-sheet heart, remove when true and add when false.
     */
    var isWishlisted: Boolean = false
    /**
     * Map from catalog id to wishlist entry. It is seeded from the intent, replaced by the
     * wishlist screen's result and by getWishList, shared by reference with the similar-products
     * adapter, and returned to the caller on back.
     */
    var wishListMap: HashMap<String,GetWishListV2Response.Payload>? = null
    private var productViewPagerIndicator: LinearLayout? = null
    /**
     * Drives the bag button label; it keeps its last value when the cart is empty or not yet
     * loaded, because checkIfVariantAddedToCart only recomputes it from a non-empty cart list.
     */
    var isAddedToCart: Boolean = false
    var visibilityView: View? = null
    var simplDialogScrim: View? = null
    private var cartQuantityTv: TextView? = null
    private var cartItems: ArrayList<GetCartResponse.Item>? = null
    var mediaAdapter: ProductMediaViewPagerAdapter? = null
    var line: View? = null
    /**
     * Base price of the item, shown struck through next to the selling price.
     */
    var mrp : Double? = null
    var variantType: String? = null
    var catalogName: String? = null
    private var sizeProfileId: String? = null
    /**
     * Origin tag taken from the "source" extra; it goes into wishlist requests and decides the
     * creatorStore flag passed to the brand profile screen.
     */
    var source: String? = null
    private var influencerId: String? = null
    var token: String? = null
    var userId: String? = null
    var username: String? = null
    private var brandId: String? = null
    var wishListVisited: Boolean = false
    var price : Double? = null
    private var similarProductsAdapter : SimilarProductsAdapter? = null
    var returnPolicyRV: RecyclerView? = null
    var refundPolicyRV: RecyclerView? = null
    var cancellationPolicyRV: RecyclerView? = null
    var shippingPolicyRV: RecyclerView? = null
    var returnPolicyArrow: ImageView? = null
    var refundPolicyArrow: ImageView? = null
    var cancellationPolicyArrow: ImageView? = null
    var shippingPolicyArrow: ImageView? = null
    /**
     * Which policy list is expanded: "", "RETURN", "REFUND", "CANCELLATION" or "SHIPPING". Each
     * header click either clears it (collapsing its own list) or sets it and collapses the other
     * three, so at most one list is open after a click.
     */
    var policyOpened: String = ""
    private var followTv: TextView? = null
    /**
     * Brand used for the policy and follow-status requests: the "brandId" extra if given,
     * otherwise filled from the product payload in initializeBottomSheet.
     */
    private var brandid: String? = null

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED; launching it from a click is fine after
     * that.
     */
    val wishListActivityListener = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        try {
            // Cancelled or failed returns leave the map and the heart as they were.
            if (result.resultCode == Activity.RESULT_OK) {
                // The wishlist screen sends its map under "wishlistedItems"; it fully replaces the
                // local map, so removals made there are reflected here.
                wishListMap = result.data?.getSerializableExtra("wishlistedItems") as HashMap<String, GetWishListV2Response.Payload>?
                if (wishListMap!!.containsKey(catalogId)) {
                    isWishlisted = true
                    wishListBtn.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_heart_filled
                        )
                    )
                    wishListBtn.drawable.setTint(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        )
                    )
                } else {
                    wishListBtn.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_heart_border
                        )
                    )
                    wishListBtn.drawable.setTint(
                        ContextCompat.getColor(
                            this,
                            R.color.gray
                        )
                    )
                    isWishlisted = false
                }
            }
        } catch(e : Exception) {
            // Any exception in this handler is printed and the result is otherwise ignored.
            e.printStackTrace()
        }
    }

    /**
     * Stopping the player and then releasing the adapter's players must happen while the pager
     * still exists, so both calls sit here and not in a later callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Looks up the first video_player view among the pages the pager currently holds, so only
        // that player is stopped. onPause pauses it the same way. The adapter then releases every
        // player it has built.
        viewPager?.get(0)?.findViewById<StyledPlayerView>(R.id.video_player)?.player?.stop()
        mediaAdapter?.resetPlayer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        // The catalog id comes from the "id" extra and is used for every product, review,
        // recommendation, cart and wishlist lookup below.
        catalogId = (intent.getStringExtra("id") as String?).toString()
        isWishlisted = intent.getBooleanExtra("wishlisted", false)
        // Initial wishlist map handed over by the caller; it may be null, in which case the first
        // wishlist add creates a new map.
        wishListMap = intent.getSerializableExtra("wishlistedItems") as HashMap<String, GetWishListV2Response.Payload>?
        source = (intent.getStringExtra("source") as String?).toString()
        // influencerId is later written into wishlist entries created from the similar-products
        // list.
        influencerId = (intent.getStringExtra("source_id") as String?).toString()
        brandid = intent.getStringExtra("brandId")
        // token and userId are read from preferences here and read again in onResume, so a login
        // done on another screen is picked up when the user comes back.
        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)
        username = sharedPreference.getJourneyData(this, "creator_username")
        // Both view models are scoped to this activity; later ViewModelProvider(this) calls for
        // the same class return these same instances.
        viewModel = ViewModelProvider(this).get(ProductDetailsViewModel::class.java)
        viewModelForBrand = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)
        visibilityView = findViewById(R.id.visibility_view)
        productDetailsBottomSheet = findViewById(R.id.product_details_bs)
        // The sheet behaviour drives the peek height change, the expand on tap and the onSlide
        // styling set up in initializeBottomSheet.
        productDetailsBottomSheetBehaviour =
            BottomSheetBehavior.from(productDetailsBottomSheet)
        viewPager = findViewById(R.id.product_image_view_pager)
        val backBtn = findViewById<ImageButton>(R.id.ib_back)
        // This local wishListBtn is the toolbar button that opens the wishlist screen; it shadows
        // the property of the same name, which is the heart inside the bottom sheet.
        val wishListBtn = findViewById<ImageButton>(R.id.ib_wishlist)
        val cartBtn = findViewById<ImageButton>(R.id.ib_bag)
        val shareBtn = findViewById<ImageButton>(R.id.ib_share)
        cartQuantityTv = findViewById(R.id.cart_quantity_tv)
        productViewPagerIndicator = findViewById(R.id.productIndicator)
        // Starts the product fetch; the bottom sheet views are only wired once that response
        // arrives, so most listeners below the sheet are absent until then.
        loadProductDetails(catalogId!!)
        // The toolbar back button returns the same result as onBackPressed, so the caller gets the
        // wishlist map under "wishlistMap" whichever way the user leaves.
        backBtn.setOnClickListener {
            val data = Intent()
            data.putExtra("wishlistMap", wishListMap)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        cartBtn.setOnClickListener {
            // Video is paused before leaving because onPause only pauses the first player the
            // pager holds.
            mediaAdapter?.pausePlayer()
            val cartIntent = Intent(this, CartActivity::class.java)
            startActivity(cartIntent)
        }
        wishListBtn.setOnClickListener {
            mediaAdapter?.pausePlayer()
            wishListVisited = true
            // Without a token the user is offered the login sheet instead of the wishlist screen.
            if(token != null) {
                val wishListIntent = Intent(this, MyWishlistActivity::class.java)
                wishListActivityListener.launch(wishListIntent)
            } else {
                displayLoginBottomSheet()
            }
        }
        shareBtn.setOnClickListener {
            // catalogName is set only once the product has loaded, so a tap before that, or
            // without a stored creator username, does nothing.
            if (username != null && catalogName != null) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // The trimmed name is URL-encoded for the query string, so "Red Tee" becomes
                // "Red+Tee".
                val productName = URLEncoder.encode(catalogName?.trim(), "UTF-8")
                val shareMessage =
                    "Checkout this amazing product on Shoply \nhttps://www.shoply.example/$username/product/$catalogId?title=$productName&origin=android"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shoply")
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(shareIntent, "Share via"))
            }
        }
        // Fills the bag badge now; onResume calls it again, so two cart requests run on first
        // start.
        checkCartQuantity()
        // Opaque black status bar drawn by the app
        window.decorView.systemUiVisibility = 8
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
    }

    override fun onBackPressed() {
        // Finishes with RESULT_OK and the current wishlist map under "wishlistMap" instead of
        // calling super, so the caller can sync its hearts with changes made here.
        val data = Intent()
        data.putExtra("wishlistMap", wishListMap)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Fetches the cart and updates both the bag badge and the bag button label. With no token the
     * badge is hidden; an unsuccessful response or a null payload leaves the badge and label
     * unchanged.
     */
    private fun checkCartQuantity() {
        val cartVM = ViewModelProvider(this).get(CartViewModel::class.java)
        token?.let { token ->
            val userId = sharedPreference.getUserID(this)!!
            cartVM.getCart(token, userId).observe(this) { cartResponse ->
                if (cartResponse.success) {
                    if (cartResponse.payload != null) {
                        if (cartResponse.payload.items != null && !cartResponse.payload.items.isEmpty()) {
                            // Stored so onVariantSelect can later check whether the chosen variant
                            // is already in the bag without another request.
                            cartItems = cartResponse.payload.items as ArrayList<GetCartResponse.Item>
                            // Runs before the badge update so the button label matches the fresh
                            // cart; with no variant selected yet, nothing in the cart can match.
                            checkIfVariantAddedToCart()
                            var cartQuantity = 0
                            // The badge shows the sum of item quantities, not the number of lines:
                            // items with quantity 2 and 3 show "5".
                            for (item: GetCartResponse.Item in cartResponse.payload.items) {
                                val itemQuantity = item.quantity
                                cartQuantity += itemQuantity
                            }
                            // Items whose quantities add to 0 hide the badge rather than show "0".
                            if (cartQuantity != 0) {
                                cartQuantityTv?.text = cartQuantity.toString()
                                cartQuantityTv?.visibility = View.VISIBLE
                            } else {
                                cartQuantityTv?.visibility = View.GONE
                            }
                        } else {
                            cartQuantityTv?.visibility = View.GONE
                        }
                    }
                }
            }
        } ?: run {
            cartQuantityTv?.visibility = View.GONE
        }
    }

    /**
     * Recomputes isAddedToCart from the stored cart list and sets the button label. A match needs
     * both the catalog id and the selected variant id, so another size of the same item in the bag
     * still shows "Add to Bag".
     */
    private fun checkIfVariantAddedToCart() {
        cartItems?.let { it ->
            if (!it.isEmpty()) {
                // Reset before any() so a variant change that no longer matches clears the flag.
                isAddedToCart = false
                isAddedToCart = it.any { item ->
                    item.catalog_id == catalogId && selectedVariantId == item.variant_id
                }
            }
        }
        // These literals must equal the go_to_bag string resource, because the add-to-cart click
        // picks the open-bag branch by comparing the label with that resource.
        if (isAddedToCart) {
            addToCartBtn?.text = "Go to Bag"
        } else {
            addToCartBtn?.text = "Add to Bag"
        }
    }

    /**
     * Observes the catalog response and, on success with a payload, stores name, price and size
     * profile, builds the media pager and hands the whole response to initializeBottomSheet.
     */
    private fun loadProductDetails(catalogId: String) {
        viewModel.getCatalogInfoById(catalogId).observe(this) { product ->
            if (product.success && product.payload != null) {
                catalogName = product.payload.name
                price = product.payload.retail_price.value.toDouble()
                if(product.payload.size_profile != null) {
                    // A null size_profile leaves sizeProfileId null, which later hides the size
                    // chart link.
                    sizeProfileId = product.payload.size_profile
                }
                if(product.payload?.content_info != null) {
                    // A fresh adapter is created per response and filled only with media entries
                    // that have media_info; entries without it are dropped, so indicator count
                    // equals playable pages.
                    mediaAdapter =
                        ProductMediaViewPagerAdapter(this, ArrayList())
                    for (media in product.payload.content_info) {
                        if (media.media_info != null)
                            mediaAdapter!!.dataSet.add(media)
                    }
                    mediaAdapter?.notifyDataSetChanged()
                    // Media pages scroll vertically, and the indicator dots are stacked vertically
                    // to match.
                    viewPager?.orientation = ViewPager2.ORIENTATION_VERTICAL
                    viewPager?.adapter = mediaAdapter
                    // setupIndicator adds all dots with the selected drawable;
                    // setCurrentIndicator(0) then switches every dot but the first to the default
                    // drawable.
                    setupIndicator()
                    setCurrentIndicator(0)
                    viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            setCurrentIndicator(position)
                        }
                    })
                }
                // Kept for later use; the bottom sheet reads the variant type straight from the
                // payload.
                variantType = product.payload?.variant_type
                initializeBottomSheet(product)
            }
        }
    }

    /**
     * Adds one dot per media page to the indicator layout, but only when there are at least two
     * pages; with zero or one page no dots are added, and setCurrentIndicator then loops over no
     * children.
     */
    private fun setupIndicator() {
        val itemCount = mediaAdapter?.itemCount
        itemCount?.let {
            val indicators = arrayOfNulls<ImageView>(it)
            // One LayoutParams object is shared by all dots; each gets the same 10 px top and
            // bottom margin, so reusing it is harmless.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (mediaAdapter!!.itemCount > 1 && productViewPagerIndicator != null) {
                for (i in indicators.indices) {
                    indicators[i] = ImageView(this)
                    indicators[i]?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.selected_dot
                        )
                    )
                    layoutParams.setMargins(0, 10, 0, 10)
                    productViewPagerIndicator!!.addView(indicators[i], layoutParams)
                }
            }
        }
    }

    /**
     * Marks the dot at index as selected and every other child as default; it is called from the
     * pager's page-change callback, so index is the visible page. The cast to ImageView assumes
     * the indicator layout holds only the dots added by setupIndicator.
     */
    fun setCurrentIndicator(index: Int) {
        val childCount = productViewPagerIndicator!!.childCount
        println("$TAG cOUNT = $childCount")
        for (i in 0 until childCount) {
            val imageView = productViewPagerIndicator!!.getChildAt(i) as ImageView
            if (i == index) {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.selected_dot
                    )
                )
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.default_dot
                    )
                )
            }
            println("$TAG current indicator $index")
        }
    }

    /**
     * Binds every bottom sheet view from one catalog response and starts the brand policy, follow
     * status, review and recommendation requests. It runs once per successful catalog response,
     * and the listeners it sets close over that response's payload.
     */
    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    private fun initializeBottomSheet(product: GetCatalogInfoByIdResponse) {
        val moreInfoLL = productDetailsBottomSheet.findViewById<LinearLayout>(R.id.more_info_layout)
        val topInfoLl = productDetailsBottomSheet.findViewById<LinearLayout>(R.id.top_layout)
        val addToCartLl = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.add_to_cart_fl)
        followTv = productDetailsBottomSheet.findViewById<TextView>(R.id.follow_tv)
        val productNameTv = productDetailsBottomSheet.findViewById<TextView>(R.id.product_name_tv)
        val productCostTv = productDetailsBottomSheet.findViewById<TextView>(R.id.product_cost_tv)
        val mrpTv = productDetailsBottomSheet.findViewById<TextView>(R.id.tv_real_price)
        val discountTv = productDetailsBottomSheet.findViewById<TextView>(R.id.product_discount_tv)
        val descriptionViewAll = productDetailsBottomSheet.findViewById<TextView>(R.id.view_all_product_description_tv)
        val descriptionTv = productDetailsBottomSheet.findViewById<TextView>(R.id.product_description_tv)
        val keyFeaturesTv = productDetailsBottomSheet.findViewById<TextView>(R.id.key_features_tv)
        val usesTv = productDetailsBottomSheet.findViewById<TextView>(R.id.uses_tv)
        val codAvailability = productDetailsBottomSheet.findViewById<TextView>(R.id.tv_cod_availibility)
        val brandLogo = productDetailsBottomSheet.findViewById<RoundedImageView>(R.id.brand_logo_iv)

        val returnRefundHeading = productDetailsBottomSheet.findViewById<TextView>(R.id.returnPolicyHeading)
        val refundPolicyHeadline = productDetailsBottomSheet.findViewById<TextView>(R.id.refundPolicyHeadline)
        val cancellationPolicyHeadline = productDetailsBottomSheet.findViewById<TextView>(R.id.cancellationPolicyHeadline)
        val shippingPolicyHeadline = productDetailsBottomSheet.findViewById<TextView>(R.id.shippingPolicyHeadline)

        val returnPolicyLayout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.returnPolicyLayout)
        val refundPolicyLayout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.refundPolicyLayout)
        val cancellationPolicyLayout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.cancellationPolicyLayout)
        val shippingPolicyLayout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.shippingPolicyLayout)

        returnPolicyRV = productDetailsBottomSheet.findViewById<RecyclerView>(R.id.returnPolicyRV)
        refundPolicyRV = productDetailsBottomSheet.findViewById<RecyclerView>(R.id.refundPolicyRV)
        cancellationPolicyRV = productDetailsBottomSheet.findViewById<RecyclerView>(R.id.cancellationPolicyRV)
        shippingPolicyRV = productDetailsBottomSheet.findViewById<RecyclerView>(R.id.shippingPolicyRV)

        returnPolicyArrow = productDetailsBottomSheet.findViewById<ImageView>(R.id.returnPolicyExpand)
        refundPolicyArrow = productDetailsBottomSheet.findViewById<ImageView>(R.id.refundPolicyExpand)
        cancellationPolicyArrow = productDetailsBottomSheet.findViewById<ImageView>(R.id.cancellationPolicyExpand)
        shippingPolicyArrow = productDetailsBottomSheet.findViewById<ImageView>(R.id.shippingPolicyExpand)

        val brandInfoLl = productDetailsBottomSheet.findViewById<LinearLayout>(R.id.brand_info_layout)
        val simplInfo = productDetailsBottomSheet.findViewById<TextView>(R.id.textViewOptionViewAll)
        val simplDesc = productDetailsBottomSheet.findViewById<TextView>(R.id.simpl_description_tv)
        val brandNameTv = productDetailsBottomSheet.findViewById<TextView>(R.id.brand_name_tv)
        val brandDescTv = productDetailsBottomSheet.findViewById<TextView>(R.id.brand_desc_tv)
        val productVariantTypeTv = productDetailsBottomSheet.findViewById<TextView>(R.id.variant_type_tv)
        val sizeChartTv = productDetailsBottomSheet.findViewById<TextView>(R.id.size_chart_tv)
        val recommendedProductLayout = productDetailsBottomSheet.findViewById<LinearLayout>(R.id.recommended_product_layout)
        val recommendedTv = productDetailsBottomSheet.findViewById<TextView>(R.id.recommendedTv)
        val recommendedProductsRV =
            productDetailsBottomSheet.findViewById<RecyclerView>(R.id.recommended_products_rv)
        // Similar products scroll horizontally under the recommended heading.
        recommendedProductsRV?.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL, false
        )
        // From here on the heart property points at the sheet's wishlist button, so the result
        // listener and getWishList update this view rather than the toolbar one.
        wishListBtn =
            addToCartLl?.findViewById<View>(R.id.wishlist_ib) as ImageView
        // Scrim drawn behind the info dialog opened from showSimplInfoDialog.
        simplDialogScrim = findViewById(R.id.visibility_view_2)
        val topLayout = productDetailsBottomSheet.findViewById<LinearLayout>(R.id.bottomsheet_peek_layout)

        Log.d(TAG, "initializeBottomSheet: peek height : " + productDetailsBottomSheetBehaviour.peekHeight)

        Log.d(TAG, "initializeBottomSheet: peek height : " + productDetailsBottomSheetBehaviour.peekHeight)

        // The four policy lists start empty and are filled when the brand info response arrives;
        // each adapter keeps its own list.
        val returnPolicyList: ArrayList<GetBrandInfoResponse.SubPolicies> = ArrayList()
        val returnPolicyAdapter = RRCPoliciesAdapter(returnPolicyList, this)
        returnPolicyRV?.adapter = returnPolicyAdapter

        val refundPolicyList: ArrayList<GetBrandInfoResponse.SubPolicies> = ArrayList()
        val refundPolicyAdapter = RRCPoliciesAdapter(refundPolicyList, this)
        refundPolicyRV?.adapter = refundPolicyAdapter

        val cancellationPolicyList: ArrayList<GetBrandInfoResponse.SubPolicies> = ArrayList()
        val cancellationPolicyAdapter = RRCPoliciesAdapter(cancellationPolicyList, this)
        cancellationPolicyRV?.adapter = cancellationPolicyAdapter

        val shippingPolicyList: ArrayList<GetBrandInfoResponse.SubPolicies> = ArrayList()
        val shippingPolicyAdapter = RRCPoliciesAdapter(shippingPolicyList, this)
        shippingPolicyRV?.adapter = shippingPolicyAdapter

        // Tapping the open policy collapses it; tapping any other opens it and collapses the rest,
        // flipping the arrows to match.
        returnPolicyLayout.setOnClickListener {
           if(policyOpened.equals("RETURN")) {
               policyOpened = ""
               returnPolicyRV?.visibility = View.GONE
               returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
           } else {
               policyOpened = "RETURN"
               returnPolicyRV?.visibility = View.VISIBLE
               refundPolicyRV?.visibility = View.GONE
               cancellationPolicyRV?.visibility = View.GONE
               shippingPolicyRV?.visibility = View.GONE
               returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_sign_to_navigate))
               refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
               cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
               shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
           }
        }
        // Same toggle as the return policy, keyed by "REFUND".
        refundPolicyLayout.setOnClickListener {
            if(policyOpened.equals("REFUND")) {
                policyOpened = ""
                refundPolicyRV?.visibility = View.GONE
                refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))

            } else {
                policyOpened = "REFUND"
                returnPolicyRV?.visibility = View.GONE
                refundPolicyRV?.visibility = View.VISIBLE
                cancellationPolicyRV?.visibility = View.GONE
                shippingPolicyRV?.visibility = View.GONE
                returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_sign_to_navigate))
                cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            }
        }
        // Same toggle, keyed by "CANCELLATION".
        cancellationPolicyLayout.setOnClickListener {
            if(policyOpened.equals("CANCELLATION")) {
                policyOpened = ""
                cancellationPolicyRV?.visibility = View.GONE
                cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            } else {
                policyOpened = "CANCELLATION"
                returnPolicyRV?.visibility = View.GONE
                refundPolicyRV?.visibility = View.GONE
                cancellationPolicyRV?.visibility = View.VISIBLE
                shippingPolicyRV?.visibility = View.GONE
                returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_sign_to_navigate))
                shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            }
        }
        // Same toggle, keyed by "SHIPPING".
        shippingPolicyLayout.setOnClickListener {
            if(policyOpened.equals("SHIPPING")) {
                policyOpened = ""
                shippingPolicyRV?.visibility = View.GONE
                shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            } else {
                policyOpened = "SHIPPING"
                returnPolicyRV?.visibility = View.GONE
                refundPolicyRV?.visibility = View.GONE
                cancellationPolicyRV?.visibility = View.GONE
                shippingPolicyRV?.visibility = View.VISIBLE
                returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
                shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_sign_to_navigate))
            }
        }

        // Initial heart state comes from isWishlisted, set from the intent extra or an earlier
        // wishlist result; getWishList may later turn it red.
        if (isWishlisted) {
            wishListBtn.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_heart_filled
                )
            )
            wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.red))
        } else {
            wishListBtn.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_heart_border
                )
            )
            wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.gray))
        }

        if (product.payload != null) {
            // Tapping the top block expands the sheet fully.
            topInfoLl.setOnClickListener {
                productDetailsBottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
            // The cash-on-delivery notice is hidden for items whose payload marks cod_available
            // true.
            if(product.payload.cod_available)
                codAvailability.visibility = View.GONE
            productNameTv?.text = product.payload.name
            // A name wrapping past two lines raises the peek height by 80 px so the price row
            // stays visible when the sheet is collapsed.
            if(productNameTv!!.lineCount > 2) {
                var height = productDetailsBottomSheetBehaviour.peekHeight
                productDetailsBottomSheetBehaviour.setPeekHeight(height + 80)
            }
            // Discount in rupees taken off retail_price. A flat_off discount is its value. A
            // percent_off discount is value% of retail, truncated and capped at max_value: 20% of
            // 1500 is 300, capped to 250 when max_value is 250.
            var discountPrice = 0
            if (product.payload.discount_info != null) {
                if (product.payload.discount_info.type == "flat_off") {
                    discountPrice = product.payload.discount_info.value
                } else if (product.payload.discount_info.type == "percent_off") {
                    discountPrice =
                        ((product.payload.discount_info.value / 100.0) * product.payload.retail_price.value).toInt()
                    if (discountPrice > product.payload.discount_info.max_value) {
                        discountPrice = product.payload.discount_info.max_value
                    }
                }
            }
            // Selling price after discount; with retail 1500 and a 250 discount this is 1250.
            val actualPrice = product.payload.retail_price.value - discountPrice
            mrp = product.payload.base_price.value

            // The percent badge and struck-through base price appear only when ShoppingUtil
            // reports a positive discount of base over selling price; otherwise both are hidden.
            if(ShoppingUtil().discountPercentage(product.payload.base_price.value, actualPrice.toDouble()) > 0) {
                discountTv.text = "(" + ShoppingUtil().discountPercentage(product.payload.base_price.value, actualPrice.toDouble()) + "% off)"
            } else {
                discountTv.visibility = View.GONE
                mrpTv.visibility = View.GONE
            }
            // Both prices are formatted with no decimal places; the base price is truncated to an
            // integer first.
            productCostTv?.text = "₹" + DecimalFormat("#,##,##,##0").format(actualPrice)
            mrpTv?.text = "₹" + DecimalFormat("#,##,##,##0").format(mrp!!.toInt())
            mrpTv?.setPaintFlags(mrpTv?.getPaintFlags()?.or(Paint.STRIKE_THRU_TEXT_FLAG)!!);
            // The instalment line divides the selling price by 3 and rounds up: 1250 gives
            // ceil(416.67) = 417.
            simplDesc?.text = "Pay in 3 interest free EMI of " + getString(R.string.rupee_symbol) + Math.ceil(actualPrice.toDouble() / 3.0).toInt()
            descriptionTv?.text = product.payload.description
            // Expanding the description raises its limit to 10 lines and removes the link, so it
            // can only be expanded once.
            descriptionViewAll?.setOnClickListener {
                descriptionTv?.maxLines = 10
                descriptionViewAll?.visibility = View.GONE
            }
            if (product.payload.specs != null) {
                // Each spec is appended to the existing text as "• name : value" with a newline,
                // so any text already in the view stays first.
                for (spec in product.payload.specs) {
                    keyFeaturesTv.text =
                        keyFeaturesTv.text.toString() + "• " + spec.name + " : " + spec.value + "\n"
                }
            }
            brandNameTv?.text = product.payload.brand_info.name
            brandDescTv?.visibility = View.GONE
            Glide.with(this).load(product.payload.brand_info.logo.src).into(brandLogo)
            // Policies are fetched by the "brandId" intent extra, or by payload.brand_id when the
            // caller passed none. The follow button and the brand profile intent use payload.brand_id.
            brandid = brandid ?: product.payload.brand_id
            // Brand info is fetched once per catalog response; each policy block is filled only
            // when its name matches one of the four exact titles below.
            viewModelForBrand.getBrandInfoResponse(brandid!!, token).observe(this, Observer { brandInfoResponse ->
                if (brandInfoResponse.success) {
                    if (brandInfoResponse.payload != null) {
                        if (brandInfoResponse.payload.policies != null) {
                            for(policy in brandInfoResponse.payload.policies) {
                                if(policy.name.equals("Return Policy")) {
                                    // An empty policy hides its whole header, so no blank
                                    // accordion row is shown.
                                    if(!policy.value.isEmpty()) {
                                        returnRefundHeading.text = policy.name;
                                        returnPolicyAdapter.dataSet.addAll(policy.value)
                                        returnPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        returnPolicyLayout.visibility = View.GONE
                                    }
                                } else if(policy.name.equals("Refund Policy")) {
                                    if(!policy.value.isEmpty()) {
                                        refundPolicyHeadline.text = policy.name
                                        refundPolicyAdapter.dataSet.addAll(policy.value)
                                        refundPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        refundPolicyLayout.visibility = View.GONE
                                    }
                                } else if(policy.name.equals("Cancellation Policy")) {
                                    if(!policy.value.isEmpty()) {
                                        cancellationPolicyHeadline.text = policy.name
                                        cancellationPolicyAdapter.dataSet.addAll(policy.value)
                                        cancellationPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        cancellationPolicyLayout.visibility = View.GONE
                                    }
                                } else if(policy.name.equals("Shipping Policy")) {
                                    if(!policy.value.isEmpty()) {
                                        // Builds one "Delivery" row from the ETA entries, appended
                                        // in the order they arrive: ETAMin "3" then ETAMax "7"
                                        // gives "Delivery between 3 to 7 days". With neither entry
                                        // the text is unchanged and no row is added.
                                        var string = "Delivery between "
                                        for(shippingPolicy in policy.value) {
                                            if(shippingPolicy.name.equals("ETAMin") || shippingPolicy.name.equals("ETA Min")) {
                                                string += shippingPolicy.value + " to "
                                            } else if(shippingPolicy.name.equals("ETAMax") || shippingPolicy.name.equals("ETA Max")) {
                                                string += shippingPolicy.value + " days"
                                            }
                                        }
                                        if(string != "Delivery between ") {
                                            val shippingSubPolicies = GetBrandInfoResponse.SubPolicies("Delivery", string)
                                            shippingPolicyAdapter.dataSet.add(shippingSubPolicies)
                                        }
                                        shippingPolicyHeadline.text = policy.name
                                        // The ETA entries are left out of the list because they
                                        // are already shown in the Delivery row added above.
                                        shippingPolicyAdapter.dataSet.addAll(policy.value.filterNot { item -> item.name.equals("ETAMin") || item.name.equals("ETAMax") || item.name.equals("ETA Min") || item.name.equals("ETA Max") })
                                        shippingPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        shippingPolicyLayout.visibility = View.GONE
                                    }
                                }
                            }
                        } else {
                            // A missing policy list, missing payload or failed response all hide
                            // every policy section.
                            returnPolicyLayout.visibility = View.GONE
                            refundPolicyLayout.visibility = View.GONE
                            cancellationPolicyLayout.visibility = View.GONE
                            shippingPolicyLayout.visibility = View.GONE
                        }
                    } else {
                        returnPolicyLayout.visibility = View.GONE
                        refundPolicyLayout.visibility = View.GONE
                        cancellationPolicyLayout.visibility = View.GONE
                        shippingPolicyLayout.visibility = View.GONE
                    }

                } else {
                    returnPolicyLayout.visibility = View.GONE
                    refundPolicyLayout.visibility = View.GONE
                    cancellationPolicyLayout.visibility = View.GONE
                    shippingPolicyLayout.visibility = View.GONE
                }
            })
            // The label names the variant type, for example "Select Size" when variant_type is
            // "Size".
            productVariantTypeTv?.text = "Select " + product.payload.variant_type
            val variantRV = productDetailsBottomSheet.findViewById<RecyclerView>(R.id.variant_rv)
            variantRV?.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL, false
            )
            // The activity is passed as the variant listener, so picking a chip calls
            // onVariantSelect.
            variantRV?.adapter = VariantAdapter(
                this,
                product.payload.variants as ArrayList<GetCatalogInfoByIdResponse.Variant>, this
            )
            // Without a size profile the size chart link is hidden; with one, each tap fetches the
            // profile again before showing the size guide sheet.
            if (sizeProfileId == null) {
                sizeChartTv?.visibility = View.GONE
            }
            sizeChartTv?.setOnClickListener {
                if (sizeProfileId != null) {
                    viewModel.getSizeProfile(sizeProfileId!!)
                        .observe(this, Observer { response ->
                            if (response.success && response.payload != null) {
                                SizeChartUtil.initSizeGuideBottomSheet(
                                    this,
                                    response.payload
                                )
                            }
                        })
                }
            }
        }
        // The button is bound after the cart request may already have run, so its label is set
        // here from the current isAddedToCart.
        addToCartBtn = addToCartLl?.findViewById<View>(R.id.add_to_cart_btn) as Button?
        if(isAddedToCart) {
            addToCartBtn?.text = getString(R.string.go_to_bag)
        }
        addToCartBtn?.setOnClickListener {
            // Login for adding to the bag is checked against the token stored in the
            // "auth_token_production" preferences. This check does not read the token field, which
            // is read in onCreate and onResume.
            val accessToken =
                getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).getString(
                    "token",
                    null
                )
            // Without a stored token the login sheet is shown and nothing is sent.
            if (accessToken == null) {
                displayLoginBottomSheet()
                return@setOnClickListener
            }
            // A label equal to the go_to_bag resource means the selected variant is already in the
            // bag, so the tap opens the bag instead of adding again.
            if(addToCartBtn?.text == getString(R.string.go_to_bag)) {
                val cartIntent = Intent(this@ProductDetailsActivity, CartActivity::class.java)
                startActivity(cartIntent)
                return@setOnClickListener
            }
            // A null userId makes the tap do nothing.
            userId?.let { userId ->
                if (selectedVariantId == null) {
                    Toast.makeText(
                        this@ProductDetailsActivity,
                        "Please select a ${product.payload?.variant_type} first.",
                        Toast.LENGTH_LONG
                    ).show()
                    // Scrolls the sheet's nested scroll view back to the top over 500 ms after the
                    // prompt to choose a variant.
                    val topViewAnimator = ObjectAnimator.ofInt(productDetailsBottomSheet.findViewById<View>(R.id.mNestedScrollView), "scrollY",0)
                    topViewAnimator.duration = 500
                    topViewAnimator.start()
                } else {
                    val creatorId = sharedPreference.getJourneyData(this, "creator_id")
                    // creatorId falls back to an empty string when no creator is stored; the
                    // source type is fixed to "creator_store" for every add.
                    val body = AddToCartRequestBody(
                        catalog_id = product.payload?.id!!,
                        id = userId,
                        quantity = quantity,
                        variant_id = selectedVariantId!!,
                        source = AddToCartRequestBody.Source(creatorId ?: "", "creator_store")
                    )
                    viewModel.addToCart(accessToken, body)
                        .observe(this@ProductDetailsActivity) { response: AddToCartResponse? ->
                            if (response != null) {
                                if (!response.success) {
                                    Toast.makeText(
                                        this@ProductDetailsActivity,
                                        response.error,
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        this@ProductDetailsActivity,
                                        "Product Added",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    // Refreshing the cart updates the badge and, since the new
                                    // cart holds this variant, turns the label into "Go to Bag".
                                    checkCartQuantity()
                                }
                            }
                        }
                }
            }
        }

        // onSlide restyles the sheet on every drag step; onStateChanged is left empty.
        productDetailsBottomSheetBehaviour.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // At or below 0.1 the sheet counts as collapsed: the scrim hides, all policy lists
                // close, the violet background and dark gray text return, and video playback
                // resumes.
                if (slideOffset <= 0.1) {
                    visibilityView?.visibility = View.INVISIBLE
                    refundPolicyRV?.visibility = View.GONE
                    returnPolicyRV?.visibility = View.GONE
                    cancellationPolicyRV?.visibility = View.GONE
                    shippingPolicyRV?.visibility = View.GONE
                    returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this@ProductDetailsActivity, R.drawable.ic_arrow_down_sign_to_navigate))
                    refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this@ProductDetailsActivity, R.drawable.ic_arrow_down_sign_to_navigate))
                    cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this@ProductDetailsActivity, R.drawable.ic_arrow_down_sign_to_navigate))
                    shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this@ProductDetailsActivity, R.drawable.ic_arrow_down_sign_to_navigate))
                    bottomSheet.background = ContextCompat.getDrawable(
                        this@ProductDetailsActivity, R.drawable.bottom_sheet_background_violet
                    )
                    productNameTv.setTextColor(
                        ContextCompat.getColor(
                            this@ProductDetailsActivity,
                            R.color.dark_gray
                        )
                    )
                    productCostTv.setTextColor(
                        ContextCompat.getColor(
                            this@ProductDetailsActivity,
                            R.color.dark_gray
                        )
                    )
                    mrpTv.setTextColor(
                        ContextCompat.getColor(
                            this@ProductDetailsActivity,
                            R.color.dark_gray
                        )
                    )
                    mediaAdapter?.playPlayer()
                } else if (slideOffset > -1.0f) {
                    visibilityView?.visibility = View.VISIBLE
                    bottomSheet.background = ContextCompat.getDrawable(
                        this@ProductDetailsActivity, R.drawable.bottom_sheet_background
                    )
                    productNameTv.setTextColor(
                        ContextCompat.getColor(
                            this@ProductDetailsActivity,
                            R.color.black
                        )
                    )
                    productCostTv.setTextColor(
                        ContextCompat.getColor(
                            this@ProductDetailsActivity,
                            R.color.black
                        )
                    )
                    mrpTv.setTextColor(
                        ContextCompat.getColor(
                            this@ProductDetailsActivity,
                            R.color.black
                        )
                    )
                    mediaAdapter?.pausePlayer()
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        // The heart, wishListMap and isWishlisted change before the request is sent. isWishlisted
        // then follows the response: true after a successful add, false after a successful delete;
        // a failed add or delete restores the heart and the map.
        wishListBtn.setOnClickListener {
            // The heart requires a token; without one it offers login and changes nothing.
            if(token == null) {
                displayLoginBottomSheet()
            } else {
                if (!isWishlisted) {
                    wishListBtn.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_heart_filled
                        )
                    )
                    wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.red))
                    if (wishListMap != null) {
                        // New wishlist entries are stored with a null source in the local map.
                        wishListMap?.put(catalogId!!, GetWishListV2Response.Payload(catalogId!!, null))
                    } else {
                        wishListMap = hashMapOf(catalogId!! to GetWishListV2Response.Payload(catalogId!!, null))
                    }
                    val creatorId = sharedPreference.getJourneyData(this, "creator_id")
                    val request = AddToWishListRequestV2(
                        user_id = userId!!,
                        wishlisted_catalog = AddToWishListRequestV2.WishListCatalog(
                            catalog_id = catalogId!!,
                            source = AddToWishListRequestV2.Source(creatorId ?: "", source!!)
                        )
                    )
                    isWishlisted = true
                    viewModel.addToWishListV2(token!!, request)
                        .observe(this) { response: AddToWishListResponse ->
                            isWishlisted = response.success
                            if (!response.success) {
                                wishListBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_border))
                                wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.gray))
                                wishListMap?.remove(catalogId!!)
                            }
                        }
                } else {
                    wishListBtn.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_heart_border
                        )
                    )
                    wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.gray))
                    wishListMap?.remove(catalogId!!)
                    // Removal is sent with only the catalog and user ids.
                    val request = AddToWishListRequest(catalogId!!, userId!!)
                    isWishlisted = false
                    viewModel.deleteFromWishList(token!!, request)
                        .observe(this) { response: AddToWishListResponse ->
                            isWishlisted = !response.success
                            if (!response.success) {
                                wishListBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_filled))
                                wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.red))
                                wishListMap?.put(catalogId!!, GetWishListV2Response.Payload(catalogId!!, null))
                            }
                        }
                }
            }

        }
        // Opens the full-screen info dialog for the instalment offer shown above.
        simplInfo?.setOnClickListener {
            showSimplInfoDialog()
        }
        // Opens the brand profile for payload.brand_id, telling it this screen is the "pdp" source
        // and whether the visit came from a creator store.
        brandInfoLl.setOnClickListener {
            var intent: Intent = Intent(this, InfluencerBrandProfileActivity::class.java)
            if(source == "creator_store") {
                intent.putExtra("creatorStore", true)
            } else {
                intent.putExtra("creatorStore", false)
            }
            intent.putExtra("source", "pdp")
            intent.putExtra("type", "brand")
            intent.putExtra("id", product.payload?.brand_id)
            startActivity(intent)
        }

        // Same instance as viewModelForBrand, since ViewModelProvider returns one view model per
        // class for this activity.
        var viewModelFollow = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)


        // Runs after brandid has been filled from the payload, so the follow state is known even
        // when the intent carried no brand id.
        checkIfBrandIsFollowed()

        followTv?.setOnClickListener{
            // Follow and unfollow need both a token and the stored "id" preference; with either
            // missing the tap does nothing.
            var id = sharedPreference.getData(this@ProductDetailsActivity,"id")
            if(token != null && id != null) {
                // The current label decides the action: "Follow" sends a follow, anything else an
                // unfollow. The label flips only after a successful response.
                if(followTv?.text == "Follow"){
                    viewModelFollow.followBrand(
                            token!!,
                            PostFollowRequest(
                                    id,
                                    product?.payload?.brand_id!!
                            )
                    ).observe(this@ProductDetailsActivity){response->
                        if (response.success){
                            followTv?.text = "Following"
                            followTv?.setTextColor(ContextCompat.getColor(this@ProductDetailsActivity,R.color.orange))
                        }
                    }
                }else{
                    viewModelFollow.unfollowBrand(
                            token!!,
                            PostFollowRequest(
                                    id,
                                    product?.payload?.brand_id!!
                            )
                    ).observe(this@ProductDetailsActivity){response->
                        if (response.success){
                            followTv?.text = "Follow"
                            followTv?.setTextColor(ContextCompat.getColor(this@ProductDetailsActivity,R.color.gray))
                        }
                    }
                }
            }

        }

        // Reviews scroll horizontally; tapping one opens the review viewer at that index with a
        // shared-element transition named "transition_pdp_review".
        val reviewRV = productDetailsBottomSheet.findViewById<RecyclerView>(R.id.recycler_view)
        reviewRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val productReviewDataSet = ArrayList<GetReviewStoryResponse.Payload>()

        val adapter = ProductReviewAdapter(this, productReviewDataSet, object: ProductReviewAdapter.ProductReviewClickListener {
            override fun onReviewSelected(list: ArrayList<GetReviewStoryResponse.Payload>, position: Int, itemView: View) {
                val intent = Intent(this@ProductDetailsActivity, ViewReviewActivity::class.java)
                intent.putExtra("payload", list)
                intent.putExtra("index", position)
                val animationOptions = ActivityOptions.makeSceneTransitionAnimation(
                    this@ProductDetailsActivity,
                    itemView,
                    "transition_pdp_review"
                )
                startActivity(intent, animationOptions.toBundle())
            }
        })
        reviewRV.adapter = adapter
        // Reviews are only requested with a token; without one, on failure, or on an empty list
        // the review block and its divider line are hidden.
        if(token != null) {
            viewModel.getCatalogReviews(token!!, catalogId!!)
                .observe(this, Observer { response ->
                    if(response.success && response.payload != null) {
                        adapter.dataSet.addAll(response.payload)
                        adapter.notifyDataSetChanged()
                        if(adapter.dataSet.isEmpty()) {
                            val layout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.review_layout)
                            layout.visibility = View.GONE
                            val topLine = productDetailsBottomSheet.findViewById<View>(R.id.review_view_topline)
                            topLine.visibility = View.GONE
                        } else {
                            // The count shows the number of reviews in this response.
                            productDetailsBottomSheet.findViewById<TextView>(R.id.review_count_textview).text = "(${response.payload.size})"
                        }
                    } else {
                        val layout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.review_layout)
                        layout.visibility = View.GONE
                        val topLine = productDetailsBottomSheet.findViewById<View>(R.id.review_view_topline)
                        topLine.visibility = View.GONE
                    }
                })
        } else {
            val layout = productDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.review_layout)
            layout.visibility = View.GONE
            val topLine = productDetailsBottomSheet.findViewById<View>(R.id.review_view_topline)
            topLine.visibility = View.GONE
        }

        // source must be non-null here; the adapter gets this activity's view model and lifecycle
        // owner and the same map object as wishListMap.
        similarProductsAdapter = SimilarProductsAdapter(this, ArrayList(), this, this.source!!)
        similarProductsAdapter?.viewModel = viewModel
        similarProductsAdapter?.viewOwner = this
        similarProductsAdapter?.wishListMap = wishListMap
        recommendedProductsRV!!.adapter = similarProductsAdapter
        viewModel.getRecommendedProductsByCatalogId(catalogId = catalogId!!).observe(this, Observer { product ->
            if(product.success && product.payload != null) {
                // A failed or empty-payload response hides the recommended heading but leaves the
                // empty list in place.
                similarProductsAdapter?.dataSet?.addAll(product.payload!!)
                similarProductsAdapter?.notifyDataSetChanged()
            } else {
                recommendedTv?.visibility = View.GONE
            }
        })
    }

    /**
     * Asks for basic info on brandid and sets the follow label from the first payload entry. It
     * does nothing without a token or a brand id, so on the first onResume it usually waits for
     * initializeBottomSheet to call it again.
     */
    private fun checkIfBrandIsFollowed() {
        if(token != null && brandid != null) {
            val viewModelFollow = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)
            viewModelFollow.getBrandBasic(
                    token!!,
                    GetInfluencerBasicRequest(
                            listOf(brandid!!)
                    )
            ).observe(this@ProductDetailsActivity) { response ->
                if (response.success && response.payload != null) {
                    response.payload[0].is_followed_by_user
                    Log.d("Influencer", "checkIfBrandIsFollowed: ${response.payload[0].is_followed_by_user}")
                    if(response.payload[0].is_followed_by_user) {
                        followTv?.text = "Following"
                        followTv?.setTextColor(ContextCompat.getColor(this, R.color.orange))
                    } else {
                        followTv?.text = "Follow"
                        followTv?.setTextColor(ContextCompat.getColor(this , R.color.gray))
                    }
                }
            }
        }
    }


    /**
     * Offers login in a bottom sheet; choosing login opens the sign-in screen and finishes this
     * activity, so the user does not return here by back.
     */
    private fun displayLoginBottomSheet() {
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_quit, null)
        val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)
        val mTitleTv = view?.findViewById<TextView>(R.id.title_tv)
        val mNoTv = view?.findViewById<TextView>(R.id.no_tv)
        val mYesTv = view?.findViewById<TextView>(R.id.yes_tv)
        mTitleTv?.text = "You need to be logged in to use this feature."
        mNoTv?.text = "Cancel"
        mYesTv?.text = "I want to login"
        mNoTv?.setOnClickListener {
            dialog.dismiss()
        }
        mYesTv?.setOnClickListener {
            dialog.dismiss()
            val signUpIntent = Intent(this, SignUpSignInActivity::class.java)
            startActivity(signUpIntent)
            // Finishing here means no wishlist result is set for the caller on this path.
            finish()
        }
        dialog.show()
    }

    /**
     * Replaces wishListMap with the server's map and pushes it to the similar-products adapter.
     * isWishlisted can only become true here, and then the bottom-sheet heart, once bound, is
     * drawn filled.
     */
    private fun getWishList() {
        // Fetches the server wishlist and replaces the local map with it whenever the response
        // succeeds.
        val wishListViewModel = ViewModelProvider(this).get(WishListViewModel::class.java)

        token?.let {
            userId?.let {
                wishListViewModel.getWishListV2(token!!, userId!!).observe(this) { response: GetWishListV2Response ->
                    if(response.success) {
                        wishListMap = response.payload
                        if (catalogId != null) {
                            if(wishListMap?.containsKey(catalogId) == true) {
                                isWishlisted = true
                                // The heart is bound only after the product loads, and this
                                // response may arrive earlier, hence the isInitialized check.
                                if (::wishListBtn.isInitialized) {
                                    wishListBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_filled))
                                    wishListBtn.drawable.setTint(ContextCompat.getColor(this, R.color.red))
                                }
                            }
                        }
                        // The similar-products adapter gets the new map object, since the old
                        // reference it held has been replaced.
                        similarProductsAdapter?.wishListMap = wishListMap
                        similarProductsAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only the cross closes it.
     * simplDialogScrim is shown while it is open and hidden again on close.
     */
    private fun showSimplInfoDialog() {
        // setCancelable(false) below is why only the close icon can dismiss it.
        val simplInfoDialog = Dialog(this, R.style.Theme_Hypdstoreappv2)
        simplInfoDialog.setContentView(R.layout.dialog_simpl_info_image)
        simplInfoDialog.setCancelable(false)

        val metrics = resources.displayMetrics
        // The dialog takes 80% of each screen side: on a 1080×2400 screen it is 864×1920 px.
        val width = (metrics.widthPixels * 0.8).toInt()
        val height = (metrics.heightPixels * 0.8).toInt()
        simplInfoDialog.window!!.setLayout(width, height)
        // Transparent window background so only the image and its layout are visible.
        simplInfoDialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))

        val banner: ImageView = simplInfoDialog.findViewById(R.id.image)
        val imageUrl = "https://cdn.getsimpl.com/images/pay_in_3/interstitial_1.jpg"
        Glide.with(this)
            .load(Uri.parse(imageUrl))
            .fitCenter()
            .into(banner)

        // Closing must hide the scrim as well, because it was shown outside the dialog.
        val closeIv = simplInfoDialog.findViewById<ImageView>(R.id.back)
        closeIv.setOnClickListener {
            simplDialogScrim?.visibility = View.INVISIBLE
            simplInfoDialog.dismiss()
        }
        simplInfoDialog.show()
        // The scrim is shown after the dialog so it sits visible behind it while open.
        simplDialogScrim?.visibility = View.VISIBLE
    }

    /**
     * Records the chosen variant for the next add-to-cart tap and recomputes the bag label for
     * it.
     */
    override fun onVariantSelect(variant: GetCatalogInfoByIdResponse.Variant) {
        selectedVariantId = variant.id
        selectedSku = variant.sku
        checkIfVariantAddedToCart()
    }

    override fun onResume() {
        super.onResume()
        // token and userId are re-read so a login finished elsewhere applies to the requests
        // below.
        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)
        // Resumes the video paused in onPause or when leaving for the bag or wishlist.
        mediaAdapter?.playPlayer()
        // The label is reset first, then checkCartQuantity sets it back to "Go to Bag" if the
        // fresh cart holds the selected variant.
        addToCartBtn?.text = "Add to Bag"

        checkCartQuantity()

        checkIfBrandIsFollowed();
        getWishList()

        // The lists exist only after the bottom sheet was built; all are collapsed on return,
        // without clearing policyOpened.
        if(returnPolicyRV != null && refundPolicyRV != null && cancellationPolicyRV != null && shippingPolicyRV != null) {
            returnPolicyRV?.visibility = View.GONE
            refundPolicyRV?.visibility = View.GONE
            cancellationPolicyRV?.visibility = View.GONE
            shippingPolicyRV?.visibility = View.GONE
            returnPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            refundPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            cancellationPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
            shippingPolicyArrow?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_sign_to_navigate))
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the first video_player view found among the pager's current pages; the adapter's
        // other players are not touched here.
        viewPager?.get(0)?.findViewById<StyledPlayerView>(R.id.video_player)?.player?.pause()
    }

    /**
     * Toggles a similar product's wishlist state: it edits the passed map in place, updates the
     * tapped heart at once and fires the add or delete request without waiting for its result. The
     * same map is stored as wishListMap and returned to the adapter. Without a token or userId
     * nothing changes and the map is returned as is.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onWishListClicked(
        imageView: ImageView,
        wishListMap: HashMap<String,GetWishListV2Response.Payload>,
        catalog: CatalogInfo
    ): HashMap<String,GetWishListV2Response.Payload> {
        if(token != null && userId != null) {
            // Presence in the passed map, not isWishlisted, decides between removal and addition
            // for this catalog item.
            if(wishListMap.contains(catalog.id)) {
                val request = AddToWishListRequest(catalog.id!!, userId!!)
                try {
                    wishListMap.remove(catalog.id)
                    imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_heart_border
                        )
                    )
                    // A removed heart here is tinted black, unlike the gray used for the main
                    // product's heart.
                    imageView.drawable.setTint(
                        ContextCompat.getColor(
                            this,
                            R.color.black
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The delete result is not observed, so a failed request leaves the heart and map
                // showing it as removed.
                viewModel.deleteFromWishList(token!!, request)
            } else {
                val catalogOrigin = sharedPreference.getJourneyData(this, "creator_username")
                val creatorId = sharedPreference.getJourneyData(this, "creator_id")
                val request = AddToWishListRequestV2(
                    user_id = userId!!,
                    wishlisted_catalog = AddToWishListRequestV2.WishListCatalog(
                        catalog_id = catalog.id!!,
                        source = AddToWishListRequestV2.Source(creatorId ?: "", "creator_store")
                    )
                )
                // The local entry records influencerId, source and the stored creator username as
                // its origin, while the request always uses the "creator_store" type.
                wishListMap.put(catalog.id!!, GetWishListV2Response.Payload(catalog.id!!, GetWishListV2Response.Source(influencerId!!, source!!, catalogOrigin ?: "")))
                try {
                    imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_filled))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                viewModel.addToWishListV2(token!!, request)
            }
        }
        // Keeps the activity's map pointing at the same object the adapter edits, so the result
        // returned on back includes these changes.
        this.wishListMap = wishListMap
        return wishListMap
    }
}
