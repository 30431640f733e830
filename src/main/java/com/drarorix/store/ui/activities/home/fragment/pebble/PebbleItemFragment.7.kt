package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Intent
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.ExpressPdpMediaAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.ui.activities.productDetails.adapters.ProductReviewAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.RRCPoliciesAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.VariantAdapter
import com.drarorix.store.ui.activities.viewReview.ViewReviewActivity
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.text.DecimalFormat

/**
 * Fragment for a single pebble. It serves as listener for the tagged product adapter, the tagged
 * people adapter and LorsaLix payment events. It also builds the express product sheet from a
 * catalog payload.
 */
class PebbleItemFragment :
    Fragment(),
    PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener,
    LorsaLixPaymentListner {

    private var followTv: TextView? = null
    private var pebble: Payload? = null
    private var token: String? = null

    private var wishList: HashMap<String, GetWishListV2Response.Payload>? = null
    private var pdpDialog: BottomSheetDialog? = null

    /**
     * Builds and shows a product sheet for one catalog item. Each call inflates a fresh view and
     * replaces pdpDialog, and followTv is pointed at the new sheet's label.
     */
    private fun displayPdpBottomsheet(payload: GetCatalogInfoByIdResponse.Payload) {
        // Shared by the four policy headers below to record which list is open. See the
        // return-policy handler for the rule.
        var ref = ""
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.bottomsheet_express_pdp, null)
        pdpDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        pdpDialog!!.setContentView(view)
        initiatePaymentsSDK()

        val productNameTv = view.findViewById<TextView>(R.id.product_name_tv)
        val productCostTv = view.findViewById<TextView>(R.id.product_cost_tv)
        val productDiscountTv = view.findViewById<TextView>(R.id.product_discount_tv)
        val quantityTv = view.findViewById<TextView>(R.id.quantity_tv)
        val retailTv = view.findViewById<TextView>(R.id.retail_tv)
        val productDescriptionTv = view.findViewById<TextView>(R.id.product_description_tv)

        val viewAllProductDescriptionTv =
            view.findViewById<TextView>(R.id.view_all_product_description_tv)
        val keyFeaturesTv = view.findViewById<TextView>(R.id.key_features_tv)
        val variantTypeTv = view.findViewById<TextView>(R.id.variant_type_tv)
        val wishlistIb = view.findViewById<ImageButton>(R.id.wishlist_ib)
        val reviewLayout = view.findViewById<ConstraintLayout>(R.id.review_layout)

        val brandLogoIv = view.findViewById<RoundedImageView>(R.id.brand_logo_iv)
        val brandNameTv = view.findViewById<TextView>(R.id.brand_name_tv)
        val brandInfoLayout = view.findViewById<LinearLayout>(R.id.brand_info_layout)
        followTv = view.findViewById(R.id.follow_tv)

        val returnPolicyHeading = view.findViewById<TextView>(R.id.returnPolicyHeading)
        val refundPolicyHeadline = view.findViewById<TextView>(R.id.refundPolicyHeadline)
        val cancellationPolicyHeadline = view.findViewById<TextView>(R.id.cancellationPolicyHeadline)
        val shippingPolicyHeadline = view.findViewById<TextView>(R.id.shippingPolicyHeadline)

        val returnPolicyLayout = view.findViewById<ConstraintLayout>(R.id.returnPolicyLayout)
        val refundPolicyLayout = view.findViewById<ConstraintLayout>(R.id.refundPolicyLayout)
        val cancellationPolicyLayout = view.findViewById<ConstraintLayout>(R.id.cancellationPolicyLayout)
        val shippingPolicyLayout = view.findViewById<ConstraintLayout>(R.id.shippingPolicyLayout)

        val returnPolicyRV = view.findViewById<RecyclerView>(R.id.returnPolicyRV)
        val refundPolicyRV = view.findViewById<RecyclerView>(R.id.refundPolicyRV)
        val cancellationPolicyRV = view.findViewById<RecyclerView>(R.id.cancellationPolicyRV)
        val shippingPolicyRV = view.findViewById<RecyclerView>(R.id.shippingPolicyRV)

        val returnPolicyExpand = view.findViewById<ImageView>(R.id.returnPolicyExpand)
        val refundPolicyExpand = view.findViewById<ImageView>(R.id.refundPolicyExpand)
        val cancellationPolicyExpand = view.findViewById<ImageView>(R.id.cancellationPolicyExpand)
        val shippingPolicyExpand = view.findViewById<ImageView>(R.id.shippingPolicyExpand)
        val codAvailabilityTv = view.findViewById<TextView>(R.id.tv_cod_availibility)

        // ViewModelProvider(this) scopes both view models to this fragment. Sheets opened again
        // from the same fragment reuse the same instances.
        val productDetailsViewModel =
            ViewModelProvider(this).get(ProductDetailsViewModel::class.java)
        val influencerBrandViewModel =
            ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)

        // The first influencer id of the pebble is the one credited on add to cart. A non-null but
        // empty list makes get(0) throw.
        val influencerId = pebble?.influencer_ids?.get(0)

        // Each policy list and its adapter start empty.
        val returnPolicies = ArrayList<GetBrandInfoResponse.SubPolicies>()
        val returnPolicyAdapter = RRCPoliciesAdapter(returnPolicies, requireContext())
        returnPolicyRV?.adapter = returnPolicyAdapter

        val refundPolicies = ArrayList<GetBrandInfoResponse.SubPolicies>()
        val refundPolicyAdapter = RRCPoliciesAdapter(refundPolicies, requireContext())
        refundPolicyRV?.adapter = refundPolicyAdapter

        val cancellationPolicies = ArrayList<GetBrandInfoResponse.SubPolicies>()
        val cancellationPolicyAdapter =
            RRCPoliciesAdapter(cancellationPolicies, requireContext())
        cancellationPolicyRV?.adapter = cancellationPolicyAdapter

        val shippingPolicies = ArrayList<GetBrandInfoResponse.SubPolicies>()
        val shippingPolicyAdapter = RRCPoliciesAdapter(shippingPolicies, requireContext())
        shippingPolicyRV?.adapter = shippingPolicyAdapter

        productNameTv!!.text = payload.name
        brandNameTv!!.text = payload.brand_info.name
        Glide.with(requireContext())
            .load(payload.brand_info.logo.src)
            .into(brandLogoIv!!)
        // base_price is formatted with digit grouping and a rupee prefix, and shown as the
        // struck-through original price.
        retailTv!!.text = payload.base_price.value.let {
            this.getString(R.string.rupee_symbol) +
                    DecimalFormat("#,##,##,##0").format(
                        it
                    )
        }
        // Assigning replaces any other paint flags, leaving strike-through only.
        retailTv!!.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG


        val discountedPrice: Int
        var discountAmount = 0

        if (payload.discount_info != null) {
            if (payload.discount_info.type == "flat_off") {
                // flat_off uses the value as a plain amount, truncated toward zero by toInt.
                discountAmount = payload.discount_info.value.toInt()

            } else if (payload.discount_info.type == "percent_off") {
                // percent_off is taken on retail_price, truncated to an Int, then capped at
                // max_value. For example, 20 percent of 1499 is 299.8, which becomes 299. With
                // max_value 250 the discount becomes 250, and discountedPrice is 1249.
                discountAmount =
                    (payload.discount_info.value / 100.0 * payload.retail_price.value).toInt()
                if (discountAmount > payload.discount_info.max_value) {
                    discountAmount = payload.discount_info.max_value
                }
            }
        }

        // Any other discount type, or a null discount_info, leaves the discount at zero, so the
        // price equals retail_price.
        discountedPrice = payload.retail_price.value - discountAmount

        // The percentage compares base_price, which is shown struck through, against the
        // discounted retail price. It can therefore be above zero even with no discount_info, when
        // base_price exceeds retail_price. Zero or below hides the label.
        if (ShoppingUtil().discountPercentage(
                payload.base_price.value.toDouble(),
                discountedPrice.toDouble()
            ) > 0
        ) {
            productDiscountTv!!.text =
                "(" + ShoppingUtil().discountPercentage(
                    payload.base_price.value.toDouble(),
                    discountedPrice.toDouble()
                ) + "% off)"
        } else {
            productDiscountTv!!.visibility = View.GONE
        }
        productCostTv!!.text =
            "\u20B9" + discountedPrice.let { DecimalFormat("#,##,##,##0").format(it) }
        productDescriptionTv!!.text = payload.description
        viewAllProductDescriptionTv!!.setOnClickListener {
            // isSelected doubles as the expanded flag. The collapsed state shows three lines.
            if (!viewAllProductDescriptionTv.isSelected) {
                viewAllProductDescriptionTv.setSelected(true)
                productDescriptionTv.maxLines = Integer.MAX_VALUE
                viewAllProductDescriptionTv.text = "Read Less"
            } else {
                viewAllProductDescriptionTv.setSelected(false)
                productDescriptionTv.maxLines = 3
                viewAllProductDescriptionTv.text = "Read More"
            }
        }

        if (payload.specs != null) {
            // Each spec appends a "• name : value" line to the existing text, so the view must
            // start empty. Running this twice on one view would duplicate the list.
            for (feature in payload.specs) {
                keyFeaturesTv.text = keyFeaturesTv.text.toString() + "\u2022 " +
                        feature.name + " : " + feature.value + "\n"
            }
        }

        brandInfoLayout?.setOnClickListener {
            Intent(requireContext(), PopUpActivity::class.java).also {
                it.putExtra(
                    IntentKey.ACTION,
                    ActionOnPopUp.OPEN_BRAND_PROFILE
                )
                it.putExtra(IntentKey.BRAND_INFO, payload.brand_info.brand_id)
                startActivity(it)
            }

        }

        // The label is shown only when cash on delivery is unavailable. Otherwise it keeps the
        // visibility set in the layout.
        val is_cod_available = payload.cod_available
        if (!is_cod_available) {
            Log.d("COD", payload.cod_available.toString())
            codAvailabilityTv.visibility = View.VISIBLE
        }


        val productReviewsRv = view.findViewById<RecyclerView>(R.id.recycler_view)
        productReviewsRv.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val productReviewAdapter = ProductReviewAdapter(
            requireContext(),
            reviewList = ArrayList(),
            object : ProductReviewAdapter.ProductReviewClickListener {
                override fun onReviewSelected(
                    reviewList: ArrayList<GetReviewStoryResponse.Payload>,
                    position: Int,
                    view: View
                ) {
                    val intent = Intent(requireContext(), ViewReviewActivity::class.java)
                    intent.putExtra("payload", reviewList)
                    intent.putExtra("index", position)
                    startActivity(intent)
                }

            }
        )
        productReviewsRv.adapter = productReviewAdapter

        // Reviews load only with a token. Without one, the review section and its divider are
        // hidden.
        if (sharedPreference.getToken(requireContext()) != null) {
            val catalogId = payload.id
            productDetailsViewModel.getCatalogReviews(
                sharedPreference.getToken(requireContext())!!,
                catalogId
            )
                .observe(viewLifecycleOwner) {
                    productReviewAdapter.setNewReviewData(it.payload)
                    setReviewRating(reviewLayout, view, it)
                }
        } else {
            reviewLayout.visibility = View.GONE
            val reviewDivider = view.findViewById<View>(R.id.review_view_topline)
            reviewDivider?.visibility = View.GONE
        }

        variantTypeTv.text = "Select " + payload.variant_type

        val variantRv = view.findViewById<RecyclerView>(R.id.variant_rv)
        variantRv.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val variantAdapter =
            VariantAdapter(requireContext(), payload.variants as ArrayList, object :
                VariantAdapter.OnVariantSelectedListener {
                override fun onVariantSelected(
                    variantId: Int,
                    variants: ArrayList<GetCatalogInfoByIdResponse.Variant>?,
                    view: View
                ) {

                }

            })
        variantRv.adapter = variantAdapter

        val sizeChartTv = view.findViewById<TextView>(R.id.size_chart_tv)
        // The size chart entry is hidden unless the catalog has a size_profile.
        sizeChartTv?.visibility = View.GONE
        if (payload.size_profile != null) {
            sizeChartTv?.visibility = View.VISIBLE
        }
        sizeChartTv.setOnClickListener {
            Intent(requireContext(), PopUpActivity::class.java).also {
                it.putExtra(IntentKey.CATALOG_INFO, payload)
                it.putExtra(IntentKey.ACTION, ActionOnPopUp.OPEN_SIZE_CHART)
                startActivity(it)
            }
        }

        val contentRv = view.findViewById<RecyclerView>(R.id.content_rv)
        val contentAdapter =
            ExpressPdpMediaAdapter(requireContext(), contentData = ArrayList())
        if (payload.content_info != null) {
            for (content in payload.content_info) {
                // Only image items are shown, and other media types are dropped. The dot count
                // below follows this filtered list.
                if (content.media_type == "image") {
                    contentAdapter.dataSet.add(content)
                }
            }
        }
        contentRv?.adapter = contentAdapter

        pdpDialog?.setOnShowListener { dialog ->

        }

        pdpDialog?.setOnCancelListener { dialog ->

        }

        //Set Current Indicator position
        val pdpIndicator = view.findViewById<LinearLayout>(R.id.productIndicator)
        // One slot is made per image item. The array is sized even when no dots end up being
        // added.
        val indicators = arrayOfNulls<ImageView>(contentAdapter.itemCount)
        val indicatorParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Dots are added only for two or more images. setCurrentIndicator still runs with position
        // 0 either way.
        if (contentAdapter.itemCount > 1) {
            if (pdpIndicator != null) {
                for (i in indicators.indices) {
                    indicators[i] = ImageView(requireContext())
                    indicators[i]!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.selected_dot
                        )
                    )
                    // The same params object is reused for every dot, so all dots get the same
                    // 10-pixel margins.
                    indicatorParams.setMargins(10, 10, 10, 10)
                    pdpIndicator.addView(indicators[i], indicatorParams)
                }
            }
        }
        setCurrentIndicator(0, pdpIndicator)

        contentRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The first attached child is the leftmost visible image, and its adapter position
                // drives the active dot.
                val position =
                    contentRv?.layoutManager?.getPosition(contentRv.getChildAt(0)!!)
                setCurrentIndicator(position!!, pdpIndicator)
            }
        })
        if (wishList != null) {
            if (wishList!!.containsKey(payload.id)) {
                wishlistIb!!.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_heart_filled)
                )
                wishlistIb.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.red))
            } else {
                wishlistIb!!.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_heart_border)
                )
                wishlistIb.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.gray))
            }
        } else {
            wishlistIb!!.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_heart_border)
            )
            wishlistIb.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.gray))
        }
        // When wishList is null this click does nothing, and the heart stays as the grey border
        // set above.
        wishlistIb.setOnClickListener {
            if (wishList != null) {
                // The local map, the icon and MainActivity.wishlistMap all change before the
                // request is made. An ERROR result only shows a toast and leaves them as changed.
                if (wishList!!.containsKey(payload.id)) {
                    wishList!!.remove(payload.id)
                    wishlistIb.setImageDrawable(requireContext().getDrawable(R.drawable.ic_heart_border))
                    wishlistIb.drawable.setTint(requireContext().getColor(R.color.gray))

                    MainActivity.wishlistMap = wishList!!
                    val catalogId = payload.id
                    val variantId = payload.id

                    if (sharedPreference.getToken(requireContext()) != null) {
                        productDetailsViewModel.removeWishlistItem(
                            sharedPreference.getToken(requireContext())!!,
                            catalogId,
                            variantId
                        ).observe(requireActivity()) { dataState ->
                            if (dataState == null) {
                                return@observe
                            }
                            // A response without a message falls back to the local removed text,
                            // so the toast below always has something to show.
                            if (dataState.message == null) {
                                dataState.message =
                                    requireActivity().getString(R.string.text_removed_wishlist_text)
                            }
                            when (dataState.status) {
                                Status.SUCCESS -> {
                                    StyleableToast.makeText(
                                        requireContext(),
                                        dataState.message!!,
                                        R.style.toast_style
                                    ).show()
                                }
                                Status.ERROR -> {
                                    StyleableToast.makeText(
                                        requireContext(),
                                        dataState.message!!,
                                        R.style.toast_style
                                    ).show()
                                }
                                Status.PROGRESS -> {

                                }
                            }
                        }
                    }
                } else {
                    // The entry is built from the catalog payload, so the heart shows as filled
                    // the next time this map or MainActivity.wishlistMap is read.
                    wishList!![payload.id] = GetWishListV2Response.Payload(
                        payload.featured_image,
                        payload.id,
                        payload.discount_info,
                        payload.in_stock,
                        payload.brand_info,
                        payload.store_id,
                        payload.psin_v,
                        payload.updated_at,
                        payload.base_price,
                    )
                    wishlistIb.setImageDrawable(requireContext().getDrawable(R.drawable.ic_heart_filled))
                    wishlistIb.drawable.setTint(requireContext().getColor(R.color.red))
                    MainActivity.wishlistMap = wishList!!
                    val catalogId = payload.id
                    val variantId = payload.id

                    if (sharedPreference.getToken(requireContext()) != null) {
                        productDetailsViewModel.addWishlistItem(
                            sharedPreference.getToken(requireContext())!!,
                            catalogId,
                            variantId
                        ).observe(requireActivity()) { dataState ->
                            if (dataState == null) {
                                return@observe
                            }
                            // A response without a message falls back to the local added text, so
                            // the toast below always has something to show.
                            if (dataState.message == null) {
                                dataState.message =
                                    requireActivity().getString(R.string.text_added_wishlist_text)
                            }

                            when (dataState.status) {
                                Status.SUCCESS -> {
                                    StyleableToast.makeText(
                                        requireContext(),
                                        dataState.message!!,
                                        R.style.toast_style
                                    ).show()
                                }
                                Status.ERROR -> {
                                    StyleableToast.makeText(
                                        requireContext(),
                                        dataState.message!!,
                                        R.style.toast_style
                                    ).show()
                                }
                                Status.PROGRESS -> {

                                }
                            }
                        }
                    }
                }
            }
        }
        val addToCartBtn = view.findViewById<Button>(R.id.add_to_cart_btn)
        addToCartBtn?.setOnClickListener {
            if (variantAdapter.getVariantId() != null) {
                if (sharedPreference.getToken(requireContext()) != null) {
                    // Adding to cart needs a selected variant, a token and an influencer id. With
                    // no influencerId the click does nothing at all. Items added from this sheet
                    // are tagged with the source "PEBBLE_PLAYER".
                    if (influencerId != null) {
                        productDetailsViewModel.addToCart(
                            sharedPreference.getToken(requireContext())!!,
                            payload.id,
                            variantAdapter.getVariantId()!!,
                            influencerId,
                            "PEBBLE_PLAYER"
                        ).observe(viewLifecycleOwner) { dataState ->
                            when (dataState.status) {
                                Status.SUCCESS -> {
                                    binding.progressBar.visibility = View.GONE
                                    StyleableToast.makeText(
                                        requireContext(),
                                        "SUCCESS",
                                        R.style.toast_style
                                    )
                                        .show()
                                    pdpDialog?.hide()
                                }
                                Status.ERROR -> {
                                    binding.progressBar.visibility = View.GONE
                                    StyleableToast.makeText(
                                        requireContext(),
                                        getString(R.string.text_something_went_wrong),
                                        R.style.toast_style
                                    )
                                        .show()
                                }
                                Status.PROGRESS -> {
                                    binding.progressBar.visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                } else {
                    // Signed-out users are sent to sign-in through the parent fragment, which must
                    // be a HomeFragment or this cast throws. The sheet is dismissed before
                    // leaving.
                    pdpDialog?.dismiss()
                    (requireParentFragment() as HomeFragment).startLoginSignUpActivity("2")
                }
            } else {
                StyleableToast.makeText(requireContext(), "Size Not Available!", R.style.toast_style)
                    .show()
            }
        }
        val buyNowBtn = view.findViewById<Button>(R.id.buy_now_btn)
        buyNowBtn?.setOnClickListener {
            // Buy now opens the cart screen in BUY_NOW mode with this catalog and the selected
            // variant. It makes no add-to-cart request here.
            if (variantAdapter?.getVariantId() != null) {
                if (sharedPreference.getToken(requireContext()) != null) {
                    Intent(requireContext(), ShoppingCartActivity::class.java).also {
                        it.putExtra(IntentKey.CART_TYPE, CartType.BUY_NOW)
                        it.putExtra(IntentKey.CATALOG_ID, payload.id)
                        it.putExtra("variant_id", variantAdapter.getVariantId())
                        it.putExtra(IntentKey.INFLUENCER_ID, payload.id)
                        startActivity(it)

                        // hide keeps the dialog instance, unlike the dismiss used in the
                        // signed-out path.
                        pdpDialog?.hide()
                    }
                } else {
                    pdpDialog?.dismiss()
                    (requireParentFragment() as HomeFragment).startLoginSignUpActivity("2")
                }
            } else {
                StyleableToast.makeText(requireContext(), "Size Not Available!", R.style.toast_style)
                    .show()
            }
        }

        if (sharedPreference.getToken(requireContext()) != null) {
            // Follow state needs a token. Signed-out users get a hidden label, and the brand
            // lookup is skipped.
            followTv?.visibility = View.VISIBLE

            productDetailsViewModel.getBrandBasic(
                sharedPreference.getToken(requireContext())!!,
                GetInfluencerBasicRequest(listOf(payload.brand_id))
            )
                .observe(viewLifecycleOwner) {
                    // Only the last entry with a non-null influencer_info_basic decides the state.
                    // A null payload leaves the label text unchanged.
                    var isFollowed = false
                    if (it.payload != null) {
                        for (pay in it.payload) {
                            if (pay.influencer_info_basic != null) {
                                isFollowed = pay.influencer_info_basic.is_influencer_following
                            }
                        }
                        if (isFollowed) {
                            val text = "Following"
                            followTv?.text = text
                        } else {
                            val text = "Follow"
                            followTv?.text = text
                        }
                    }
                }
        } else {
            followTv?.visibility = View.GONE
        }

        //Follow
        followTv?.setOnClickListener {
            if (sharedPreference.getToken(requireContext()) != null) {
                // The label text doubles as the follow state. Exactly "Follow" sends a follow, and
                // any other text sends an unfollow. Changing the wording here also means changing
                // these comparisons.
                if (followTv?.text == "Follow") {
                    productDetailsViewModel.followBrand(
                        sharedPreference.getToken(requireContext())!!,
                        payload.brand_id
                    )
                        .observe(viewLifecycleOwner) {
                            if (it.status) {
                                followTv?.text = "Following"
                                // The host activity must implement FetchPebblePlayersCallback, or
                                // this cast throws. The flag passes the new follow state.
                                val callback = activity as FetchPebblePlayersCallback
                                callback.fetchPebblePlayers(true)
                            }
                        }
                } else {
                    productDetailsViewModel.unfollowBrand(
                        sharedPreference.getToken(requireContext())!!,
                        payload.brand_id
                    )
                        .observe(viewLifecycleOwner) {
                            if (it.status) {
                                followTv?.text = "Follow"
                                val callback = activity as FetchPebblePlayersCallback
                                callback.fetchPebblePlayers(false)
                            }
                        }
                }
            } else {
                (requireParentFragment() as HomeFragment).startLoginSignUpActivity("2")
            }
        }

        // Brand policies are requested even without a token, with the possibly null token passed
        // through. The four adapters are handed to setReturnPolicy when the brand info arrives.
        influencerBrandViewModel.getBrandInfoResponse(
            payload.brand_id,
            sharedPreference.getToken(requireContext())
        )
            .observe(viewLifecycleOwner) {
                setReturnPolicy(
                    it,

                    returnPolicyHeading,
                    returnPolicyAdapter,
                    returnPolicyLayout,

                    refundPolicyHeadline,
                    refundPolicyAdapter,
                    refundPolicyLayout,

                    cancellationPolicyHeadline,
                    cancellationPolicyAdapter,
                    cancellationPolicyLayout,

                    shippingPolicyAdapter,
                    shippingPolicyHeadline,
                    shippingPolicyLayout
                )
            }

        returnPolicyLayout.setOnClickListener {
            // ref holds the toString of whichever policy list was last opened here, and an empty
            // string means none is recorded. This header toggles its own list only when nothing is
            // recorded or its own list is the recorded one. The block after it always hides the
            // other three lists and resets their arrows, whichever branch ran.
            if (ref == "" || ref == returnPolicyRV.toString()) {
                if (!returnPolicyRV.isVisible) {
                    ref = returnPolicyRV.toString()
                    returnPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_more
                        )
                    )
                    returnPolicyRV.visibility = View.VISIBLE
                } else {
                    ref = ""
                    returnPolicyRV.visibility = View.GONE
                    returnPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_less
                        )
                    )
                }
            }

            refundPolicyRV.visibility = View.GONE
            cancellationPolicyRV.visibility = View.GONE
            shippingPolicyRV.visibility = View.GONE

            refundPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            cancellationPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            shippingPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
        }

        // Same rule as the return-policy header, with the refund list as the one this header owns.
        // Keep all four handlers in step when changing one.
        refundPolicyLayout.setOnClickListener {
            if (ref == "" || ref == refundPolicyRV.toString()) {
                if (!refundPolicyRV.isVisible) {
                    ref = refundPolicyRV.toString()
                    refundPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_more
                        )
                    )
                    refundPolicyRV.visibility = View.VISIBLE
                } else {
                    ref = ""
                    refundPolicyRV.visibility = View.GONE
                    refundPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_less
                        )
                    )
                }
            }

            returnPolicyRV.visibility = View.GONE
            cancellationPolicyRV.visibility = View.GONE
            shippingPolicyRV.visibility = View.GONE

            returnPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            cancellationPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            shippingPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
        }

        // Same rule as the return-policy header, with the cancellation list as the one this header
        // owns.
        cancellationPolicyLayout.setOnClickListener {
            if (ref == "" || ref == cancellationPolicyRV.toString()) {
                if (!cancellationPolicyRV.isVisible) {
                    ref = cancellationPolicyRV.toString()
                    cancellationPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_more
                        )
                    )
                    cancellationPolicyRV.visibility = View.VISIBLE
                } else {
                    ref = ""
                    cancellationPolicyRV.visibility = View.GONE
                    cancellationPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_less
                        )
                    )
                }
            }

            returnPolicyRV.visibility = View.GONE
            refundPolicyRV.visibility = View.GONE
            shippingPolicyRV.visibility = View.GONE

            returnPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            refundPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            shippingPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
        }

        // Same rule as the return-policy header, with the shipping list as the one this header
        // owns.
        shippingPolicyLayout.setOnClickListener {
            if (ref == "" || ref == shippingPolicyRV.toString()) {
                if (!shippingPolicyRV.isVisible) {
                    ref = shippingPolicyRV.toString()
                    shippingPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_more
                        )
                    )
                    shippingPolicyRV.visibility = View.VISIBLE
                } else {
                    ref = ""
                    shippingPolicyRV.visibility = View.GONE
                    shippingPolicyExpand.setImageDrawable(
                        requireContext().getDrawable(
                            R.drawable.ic_expand_less
                        )
                    )
                }
            }

            returnPolicyRV.visibility = View.GONE
            refundPolicyRV.visibility = View.GONE
            cancellationPolicyRV.visibility = View.GONE

            returnPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            refundPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
            cancellationPolicyExpand.setImageDrawable(
                requireContext().getDrawable(
                    R.drawable.ic_expand_less
                )
            )
        }
        pdpDialog?.show()
    }

}
