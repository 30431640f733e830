package com.drarorix.store.ui.activities.home.fragment.pebble

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.databinding.DialogPdpBottomSheetBinding
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.ui.activities.productDetails.adapters.ProductReviewAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.RRCPoliciesAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.VariantAdapter
import com.drarorix.store.util.SizeChartUtil
import com.drarorix.store.util.sharedPreference

/**
 * Shows a pebble's tagged products and people. A product tap opens a bottom sheet with variants,
 * reviews, policies, follow, wishlist and purchase actions.
 */
class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    private var pebbleTaggedProductAdapter: PebbleTaggedProductAdapter? = null
    private var token: String? = null

    private var pdpDialog: BottomSheetDialog? = null
    private var wishList: HashMap<String, GetWishListV2Response.Payload>? = null
    /**
     * Registered as a field so it exists before the fragment is created, as the result API
     * requires. The returned result is ignored.
     */
    private val followedInfluencer: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    private var pdpOpened: Boolean = false

    /**
     * Points at the follow label of the most recently built sheet.
     */
    private var followTv: TextView? = null

    @SuppressLint("SetTextI18n")
    private fun displayPdpBottomsheet(payload: GetCatalogInfoByIdResponse.Payload) {
        // Scoped to this fragment, so every sheet opened from it shares one view model. All
        // observers are tied to the fragment's view lifecycle, not the dialog's.
        val viewModel = ViewModelProvider(this)[ProductDetailsViewModel::class.java]
        // Source id sent with add-to-cart requests made from this sheet
        val pebbleId = arguments?.getString("id")
        val dialogPdpBottomSheetBinding = DialogPdpBottomSheetBinding.inflate(layoutInflater)
        pdpDialog = BottomSheetDialog(requireContext(), R.style.PdpDialogTheme).apply {
            setContentView(dialogPdpBottomSheetBinding.root)
        }
        followTv = dialogPdpBottomSheetBinding.tvFollowBrand
        // Expanding caps the description at 10 lines and hides the link, so this can happen only
        // once per sheet.
        dialogPdpBottomSheetBinding.tvShowFullDesc.setOnClickListener {
            dialogPdpBottomSheetBinding.tvDescription.apply {
                maxLines = 10
            }.run {
                dialogPdpBottomSheetBinding.tvShowFullDesc.visibility = View.GONE
            }
        }

        // Opens the sheet fully expanded instead of at its collapsed peek height.
        val pdpDialogListener = { _: DialogInterface ->
            pdpDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        val pdpDialogDismissListener = DialogInterface.OnDismissListener {
            pdpOpened = false
        }

        dialogPdpBottomSheetBinding.navigateBrandFollowersListIv.setOnClickListener {
            followedInfluencer.launch(Intent(context, InfluencerBrandProfileActivity::class.java).apply {
                putExtra("source", "pebble")
                putExtra("id", payload.brand_id)
                putExtra("type", "brand")
            })
        }

        val reviewAdapter = ProductReviewAdapter()
        dialogPdpBottomSheetBinding.layoutReviews.layoutRecyclerview.rvReviewsDetails.adapter =
            reviewAdapter

        // On failure or a null payload, the whole review block and its top divider are hidden. The
        // divider is looked up by id and may be absent.
        viewModel.getProductReviews(payload.id).observe(viewLifecycleOwner) { response ->
            if (response.success && response.payload != null) {
                reviewAdapter.dataSet.addAll(response.payload)
                reviewAdapter.notifyDataSetChanged()
            } else {
                dialogPdpBottomSheetBinding.layoutReviews.layoutRecyclerview.cl.visibility =
                    View.GONE
                dialogPdpBottomSheetBinding.root.findViewById<View>(R.id.review_view_topline)?.visibility =
                    View.GONE
            }
        }


        // Each tap starts a new size-profile request with its own observer. A product without
        // size_profile ignores the tap. Any exception is swallowed, so the tap then has no effect.
        dialogPdpBottomSheetBinding.tvSizeChart.setOnClickListener {
            try {
                payload.size_profile?.let { id ->
                    viewModel.getSizeProfile(id).observe(viewLifecycleOwner) { response ->
                        if (response.success && response.payload != null) {
                            SizeChartUtil.initSizeGuideBottomSheet(
                                context as AppCompatActivity,
                                response.payload
                            )
                        }
                    }
                }
            } catch (e: Exception) {

            }


        }

        // The heart is filled only when the wishlist map holds this product id. A null map shows
        // the outline.
        if (wishList?.containsKey(payload.id) == true) {
            dialogPdpBottomSheetBinding.ivWishlist.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_heart_filled
                )
            )
        } else {
            dialogPdpBottomSheetBinding.ivWishlist.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_heart
                )
            )
        }

        dialogPdpBottomSheetBinding.ivWishlist.setOnClickListener {
            if (sharedPreference.getToken(requireContext()) == null) {
                displayLoginBottomSheet()
                return@setOnClickListener
            }
            // With no wishlist loaded, the tap does nothing. Otherwise the returned map replaces
            // the field, and the tagged-product list is refreshed so its hearts match.
            wishList?.let {
                wishList = onWishListClicked(dialogPdpBottomSheetBinding.ivWishlist, it, payload)
                pebbleTaggedProductAdapter?.notifyDataSetChanged()
            }
        }

        dialogPdpBottomSheetBinding.tvDescription.text = payload.ad_subheading

        // The summary and product name are set only when catalog_response is present. Otherwise
        // these views keep their layout text.
        payload.catalog_response?.let {
            dialogPdpBottomSheetBinding.tvAdSubheading.text = it.ad_summary
            dialogPdpBottomSheetBinding.tvAdSubheading1.text = payload.name
        }

        dialogPdpBottomSheetBinding.tvAdHeading.apply {
            // Falls back from brand name to influencer name, then to an empty string.
            text = payload.brand_name ?: payload.influencer_name ?: ""
        }
        dialogPdpBottomSheetBinding.tvFulfilledBy.apply {
            text = payload.additional_info?.fulfilled_by ?: ""
        }

        val pdpBtmSheetVariantAdapter = VariantAdapter()
        dialogPdpBottomSheetBinding.rvPdpVariants.adapter = pdpBtmSheetVariantAdapter
        pdpBtmSheetVariantAdapter.dataSet.addAll(payload.variants)
        pdpBtmSheetVariantAdapter.notifyDataSetChanged()

        dialogPdpBottomSheetBinding.btnAtc.setOnClickListener {
            // A selectedVariant of -1 means no variant is chosen. Any other value is treated as
            // non-null and used as an index into the adapter's variant list.
            if (pdpBtmSheetVariantAdapter.selectedVariant != -1) {
                // Without a pebble id the request body has no source id, so the tap does nothing.
                if (pebbleId == null) return@setOnClickListener
                if (sharedPreference.getToken(requireContext()) == null) {
                    displayLoginBottomSheet()
                    return@setOnClickListener
                }
                // Quantity is always 1. payload.id and the stored user id are asserted non-null.
                val body = AddToCartRequestBody(
                    payload.id!!,
                    sharedPreference.getUserID(requireContext())!!,
                    1,
                    pdpBtmSheetVariantAdapter.dataSet[pdpBtmSheetVariantAdapter.selectedVariant!!].id,
                    AddToCartRequestBody.Source(
                        pebbleId,
                        "pebble"
                    )
                )
                // Read again after the null check above, so the assertion holds unless the stored
                // token changes in between.
                val token = sharedPreference.getToken(requireContext())!!
                viewModel.addToCart(token, body).observe(
                    viewLifecycleOwner
                ) {
                    it?.also {
                        if (!it.success) {
                            Toast.makeText(
                                context,
                                it.error,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                context,
                                "Product Added",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

            } else {
                Toast.makeText(
                    context,
                    "Please select a variant.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Buy now needs both a selected variant and a stored token. Without a token, the login
        // sheet is shown instead.
        dialogPdpBottomSheetBinding.btnBuyNow.setOnClickListener {
            if (pdpBtmSheetVariantAdapter.selectedVariant != -1) {
                if (sharedPreference.getToken(requireContext()) != null) {
                    // Indexes payload.variants, the same list that was copied into the variant
                    // adapter.
                    onBuyNowClicked(
                        payload,
                        payload.variants[pdpBtmSheetVariantAdapter.selectedVariant!!].id
                    )
                } else {
                    displayLoginBottomSheet()
                }
            } else {
                Toast.makeText(context, "Please select a variant", Toast.LENGTH_SHORT).show()
            }
        }

        // Only the first brand entry is used to decide the follow state.
        viewModel.getBrandBasic(payload.brand_id).observe(viewLifecycleOwner) {
            if (it.success && it.payload != null) {
                if (it.payload[0].is_followed_by_user()) {
                    followTv?.text = "Following"
                    followTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.orange))
                } else {
                    followTv?.text = "Follow"
                    followTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                }
            }
        }

        dialogPdpBottomSheetBinding.tvFollowBrand.setOnClickListener {
            // Following needs both a stored token and the stored "id". If either is missing, the
            // tap does nothing.
            val id = sharedPreference.getData(requireContext(), "id")
            val token = sharedPreference.getToken(requireContext())
            if (token != null) {
                if (id != null) {
                    // The follow state is read from the label text, so the label must stay exactly
                    // "Follow" or "Following". Until the brand lookup answers, it holds whatever
                    // the layout sets.
                    if (followTv?.text == "Follow") {
                        viewModel.followBrand(
                            token,
                            PostFollowRequest(id, payload.brand_id)
                        ).observe(viewLifecycleOwner) {
                            // The label changes only after the server reports success. A failed
                            // call leaves it as it was.
                            if (it.success) {
                                followTv?.text = "Following"
                                followTv?.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.orange
                                    )
                                )
                            }
                        }
                    } else {
                        viewModel.unfollowBrand(
                            token,
                            PostFollowRequest(id, payload.brand_id)
                        ).observe(viewLifecycleOwner) {
                            if (it.success) {
                                followTv?.text = "Follow"
                                followTv?.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.gray
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        // A second lookup of the same brand fills the brand name. It uses the first entry, or null
        // if the payload is missing.
        viewModel.getBrandBasic(payload.brand_id).observe(viewLifecycleOwner) {
            if (it.success) {
                dialogPdpBottomSheetBinding.tvBrandName.text = it.payload?.get(0)?.brand_name
            }
        }

        val returnPolicyAdapter = RRCPoliciesAdapter()
        val refundPolicyAdapter = RRCPoliciesAdapter()
        val cancellationPolicyAdapter = RRCPoliciesAdapter()
        val shippingPolicyAdapter = RRCPoliciesAdapter()

        viewModel.getBrandInfo(payload.brand_id)
            .observe(viewLifecycleOwner) { brandInfoResponse ->
                if (brandInfoResponse.success) {
                    if (brandInfoResponse.payload != null) {
                        if (brandInfoResponse.payload.policies != null) {
                            // Policies are matched by exact name, so any other spelling falls
                            // through the chain. A non-empty value list sets that section's title
                            // and fills its adapter. An empty list hides that section's list.
                            for (dat in brandInfoResponse.payload.policies) {
                                if (dat.name == "Return Policy" ) {
                                    if (dat.value.isNotEmpty()) {
                                        dialogPdpBottomSheetBinding.subPolicyTitle.text =
                                            dat.name
                                        returnPolicyAdapter.dataSet.addAll(dat.value)
                                        returnPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        dialogPdpBottomSheetBinding.rvReturnPolicy.visibility =
                                            View.GONE
                                    }
                                } else if (dat.name == "Refund Policy") {
                                    if (dat.value.isNotEmpty()) {
                                        dialogPdpBottomSheetBinding.subPolicyTitle2.text =
                                            dat.name
                                        refundPolicyAdapter.dataSet.addAll(dat.value)
                                        refundPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        dialogPdpBottomSheetBinding.rvRefundPolicy.visibility =
                                            View.GONE
                                    }
                                } else if (dat.name == "Cancellation Policy") {
                                    if (dat.value.isNotEmpty()) {
                                        dialogPdpBottomSheetBinding.subPolicyTitle3.text =
                                            dat.name
                                        cancellationPolicyAdapter.dataSet.addAll(dat.value)
                                        cancellationPolicyAdapter.notifyDataSetChanged()
                                    } else {
                                        dialogPdpBottomSheetBinding.rvCancellationPolicy.visibility =
                                            View.GONE
                                    }
                                } else if (dat.name == "Shipping Policy") {
                                    if (dat.value.isNotEmpty()) {
                                        // Builds one "Delivery" row from the ETA entries, e.g.
                                        // ETAMin "3" then ETAMax "7" gives "Delivery between 3 to
                                        // 7 days". The text follows list order, so an ETAMax
                                        // listed before its ETAMin yields "Delivery between 7
                                        // days3 to ".
                                        var deliveryText = "Delivery between "
                                        dat.value.forEach { subPolicy ->
                                            if (subPolicy.name == "ETAMin" || subPolicy.name == "ETA Min") {
                                                deliveryText += "${subPolicy.value} to "
                                            } else if (subPolicy.name == "ETAMax" || subPolicy.name == "ETA Max") {
                                                deliveryText += "${subPolicy.value} days"
                                            }
                                        }
                                        // The Delivery row is added only when at least one ETA
                                        // entry matched. If nothing matched, the text still equals
                                        // the bare prefix.
                                        if (deliveryText != "Delivery between ") {
                                            shippingPolicyAdapter.dataSet.add(
                                                GetBrandInfoResponse.SubPolicies(
                                                    name = "Delivery",
                                                    value = deliveryText
                                                )
                                            )
                                        }
                                        dialogPdpBottomSheetBinding.subPolicyTitle4.text =
                                            dat.name
                                        // ETA entries are filtered out here because they already
                                        // appear in the Delivery row. Only the remaining
                                        // sub-policies are listed after it.
                                        shippingPolicyAdapter.dataSet.addAll(
                                            dat.value.filter {
                                                it.name != "ETAMin" && it.name != "ETAMax" && it.name != "ETA Min" && it.name != "ETA Max"
                                            }
                                        )
                                        shippingPolicyAdapter.notifyDataSetChanged()
                                    }
                                } else {

                                    dialogPdpBottomSheetBinding.rvShippingPolicy.visibility =
                                        View.GONE
                                }
                            }
                        } else {
                            // A response with no policy list hides all four policy lists.
                            // Unsuccessful responses and null payloads below get the same
                            // treatment.
                            dialogPdpBottomSheetBinding.rvReturnPolicy.visibility =
                                View.GONE
                            dialogPdpBottomSheetBinding.rvRefundPolicy.visibility =
                                View.GONE
                            dialogPdpBottomSheetBinding.rvCancellationPolicy.visibility =
                                View.GONE
                            dialogPdpBottomSheetBinding.rvShippingPolicy.visibility =
                                View.GONE
                        }
                    } else {
                        dialogPdpBottomSheetBinding.rvReturnPolicy.visibility =
                            View.GONE
                        dialogPdpBottomSheetBinding.rvRefundPolicy.visibility =
                            View.GONE
                        dialogPdpBottomSheetBinding.rvCancellationPolicy.visibility =
                            View.GONE
                        dialogPdpBottomSheetBinding.rvShippingPolicy.visibility =
                            View.GONE
                    }
                } else {
                    dialogPdpBottomSheetBinding.rvReturnPolicy.visibility =
                        View.GONE
                    dialogPdpBottomSheetBinding.rvRefundPolicy.visibility =
                        View.GONE
                    dialogPdpBottomSheetBinding.rvCancellationPolicy.visibility =
                        View.GONE
                    dialogPdpBottomSheetBinding.rvShippingPolicy.visibility =
                        View.GONE
                }
            }

        // The adapters are attached after the observer is registered. Data arriving later is shown
        // through each adapter's notifyDataSetChanged.
        dialogPdpBottomSheetBinding.returnPolicyRb.adapter = returnPolicyAdapter
        dialogPdpBottomSheetBinding.refundPolicyRb.adapter = refundPolicyAdapter
        dialogPdpBottomSheetBinding.cancellationPolicyRb.adapter = cancellationPolicyAdapter
        dialogPdpBottomSheetBinding.shippingPolicyRb.adapter = shippingPolicyAdapter

        // Listeners are set before show() so the expand listener runs on this showing.
        pdpDialog?.apply {
            setOnShowListener(pdpDialogListener)
            setOnDismissListener(pdpDialogDismissListener)
        }

        pdpDialog?.show()
        // Set after show(). It is cleared by the dismiss listener when the sheet closes.
        pdpOpened = true
    }
}
