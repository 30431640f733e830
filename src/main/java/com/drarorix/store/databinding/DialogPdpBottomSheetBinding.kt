/*
 * Builds the product sheet's view binding. inflate inflates the layout without a parent, and the
 * constructor then resolves every view by id once. Two nested holders cover the included reviews
 * layout. Callers read these fields instead of calling findViewById themselves.
 */
package com.drarorix.store.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R

/**
 * View binding of layout/dialog_pdp_bottom_sheet, written by hand in the generated class's form:
 * one field per view the pebble product sheet uses, named after its id.
 */
class DialogPdpBottomSheetBinding private constructor(val root: View) {
    /**
     * Each lookup runs during construction. A missing id fails with a NullPointerException,
     * because the fields are declared non-null. A view of a different class fails with a
     * ClassCastException.
     */
    val tvBrandName: TextView = root.findViewById(R.id.tv_brand_name)
    val tvFollowBrand: TextView = root.findViewById(R.id.tv_follow_brand)
    val navigateBrandFollowersListIv: ImageView = root.findViewById(R.id.navigate_brand_followers_list_iv)
    val tvAdHeading: TextView = root.findViewById(R.id.tv_ad_heading)
    val ivWishlist: ImageView = root.findViewById(R.id.iv_wishlist)
    val tvAdSubheading1: TextView = root.findViewById(R.id.tv_ad_subheading1)
    val tvDescription: TextView = root.findViewById(R.id.tv_description)
    val tvShowFullDesc: TextView = root.findViewById(R.id.tv_show_full_desc)
    val tvSizeChart: TextView = root.findViewById(R.id.tv_size_chart)
    val rvPdpVariants: RecyclerView = root.findViewById(R.id.rv_pdp_variants)
    val btnAtc: Button = root.findViewById(R.id.btn_atc)
    val btnBuyNow: Button = root.findViewById(R.id.btn_buy_now)
    /**
     * Reached as layoutReviews.layoutRecyclerview.rvReviewsDetails. Each level searches only
     * inside the root found by the level above, so the layout must keep the ids layout_reviews and
     * layout_recyclerview in that nesting.
     */
    val layoutReviews = LayoutReviews(root.findViewById(R.id.layout_reviews))
    /**
     * The four policy containers are typed as plain View, so any view class under these ids
     * satisfies the lookup.
     */
    val rvReturnPolicy: View = root.findViewById(R.id.rv_return_policy)
    val rvRefundPolicy: View = root.findViewById(R.id.rv_refund_policy)
    val rvCancellationPolicy: View = root.findViewById(R.id.rv_cancellation_policy)
    val rvShippingPolicy: View = root.findViewById(R.id.rv_shipping_policy)
    val subPolicyTitle: TextView = root.findViewById(R.id.sub_policy_title)
    val subPolicyTitle2: TextView = root.findViewById(R.id.sub_policy_title2)
    val subPolicyTitle3: TextView = root.findViewById(R.id.sub_policy_title3)
    val subPolicyTitle4: TextView = root.findViewById(R.id.sub_policy_title4)
    val returnPolicyRb: RecyclerView = root.findViewById(R.id.return_policy_rb)
    val refundPolicyRb: RecyclerView = root.findViewById(R.id.refund_policy_rb)
    val cancellationPolicyRb: RecyclerView = root.findViewById(R.id.cancellation_policy_rb)
    val shippingPolicyRb: RecyclerView = root.findViewById(R.id.shipping_policy_rb)

    /**
     * Holder for the included reviews layout; its only member is the nested recycler layout
     * holder.
     */
    class LayoutReviews(root: View) {
        val layoutRecyclerview = LayoutRecyclerview(root.findViewById(R.id.layout_recyclerview))
    }

    class LayoutRecyclerview(root: View) {
        val cl: View = root.findViewById(R.id.cl)
        val rvReviewsDetails: RecyclerView = root.findViewById(R.id.rv_reviews_details)
    }

    companion object {
        /**
         * With a null parent and attachToRoot false, the layout_ attributes on the layout's root
         * element are ignored until the view is added to a parent.
         */
        fun inflate(inflater: LayoutInflater): DialogPdpBottomSheetBinding =
            DialogPdpBottomSheetBinding(inflater.inflate(R.layout.dialog_pdp_bottom_sheet, null, false))
    }
}
