package com.drarorix.store.ui.activities.home.fragment.pebble

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.util.Header
import com.makeramen.roundedimageview.RoundedImageView
import `in`.juspay.services.HyperServices
import java.util.ArrayList
import java.util.HashMap

/**
 * Passing the layout to the Fragment constructor makes the default onCreateView inflate
 * item_pebble. The fragment also acts as the tagged-product, tagged-people and LorsaLix payment
 * callback.
 */
class PebbleItemFragment : Fragment(R.layout.item_pebble),
    PebbleTaggedProductAdapter.OnOptionSelectedListener, PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener,
    LorsaLixPaymentListner {
    /**
     * Implemented by the host to learn that the pebble at the given position has finished.
     */
    interface PebbleListener {
        fun onPebbleEnd(index: Int)
    }

    private var playerView: StyledPlayerView? = null
    private var simplePlayer: SimpleExoPlayer? = null
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var pebble: Payload? = null
    private var index: Int? = null
    private var listener: PebbleListener? = null
    private var header: Header? = null
    private var indicator: RecyclerView? = null
    private var imageView: RoundedImageView? = null
    private var textViewName: TextView? = null
    private var textViewTime: TextView? = null
    private var textViewCaption: TextView? = null
    private var textViewFollow: TextView? = null
    private var readMoreTv: TextView? = null
    private var optionsBtn: ImageView? = null
    internal var textViewLike: TextView? = null
    private var textViewWith: TextView? = null
    private var taggedProductBtn: ImageView? = null
    private var taggedProductTv: TextView? = null
    private var imageViewShare: ImageView? = null
    private var recyclerViewTagged: RecyclerView? = null
    private var userInfoTv: TextView? = null
    private var listOfImages: ArrayList<InfluencerInfo>? = null
    private var playerList: HashMap<Int, StyledPlayerView>? = null
    var dialogOpened = false
    private var dialog: BottomSheetDialog? = null
    private var pdpOpened = false
    private var pdpDialog: BottomSheetDialog? = null
    private var couponDialog: BottomSheetDialog? = null
    private var pebbleViewModel: PebbleViewModel? = null
    private var influencerList: List<String> = ArrayList()
    private var pebbleTaggedPeopleAdapter: PebbleTaggedPeopleAdapter? = null
    private var pebbleTaggedProductAdapter: PebbleTaggedProductAdapter? = null
    internal var scrollUpImageView: ImageView? = null
    private var textViewEye: TextView? = null
    var requestId = ""
    private var canPostView: Boolean? = false
    /**
     * This copies the value of canPostView once, at construction, so both start as false; later
     * changes to canPostView do not reach liked.
     */
    var liked: Boolean? = canPostView
    private var taggedProductLayout: LinearLayout? = null
    private var userNameTv: TextView? = null
    private var scrollUpTextView: TextView? = null
    var wishList: HashMap<String?, GetWishListV2Response.Payload?>? = null
    var taggedProductOpened = false
    private var followTv: TextView? = null
    var imageViewDoubleTap: ImageView? = null
    var doubleTapped = false
    private var thumbnailImageView: ImageView? = null
    private var editBtn: ImageView? = null
    private var detailEdited = false
    private var grandTotalTv: TextView? = null
    private var checkoutBtn: Button? = null
    var address: GetAddressResponse.Payload? = null
    private var addressName: String? = null
    private var plainAddress: String? = null
    private var addressTv: TextView? = null
    private var changeCardTv: TextView? = null
    private var bank: String? = null
    private var upiId: String? = null
    private var cardNumber: String? = null
    private var cardHolderName: String? = null
    private var cvv: String? = null
    private var expiry: String? = null
    private var expiryMonth: String? = null
    private var expiryYear: String? = null
    private var paymentMethodIv: ImageView? = null
    private var paymentMethodTv: TextView? = null
    private var paymentAddressTv: TextView? = null
    /**
     * Result launchers are registered as property initializers because the Activity Result API
     * requires registration before the fragment reaches STARTED; registering later throws.
     */
    private val addressResultListener: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> onAddressResult(this, result) }
    private val paymentMethodResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> onPaymentMethodResult(this, result) }
    private var paymentDialog: BottomSheetDialog? = null
    private var payNowBtn: Button? = null
    private var appliedCouponIcon: ImageView? = null
    private var appliedCouponCode: String? = null
    private var appliedCouponValue: Int? = null
    private var appliedCouponType: String? = null
    private var appliedCouponId: String? = null
    private var appliedCouponTv: TextView? = null
    private var addressEdited = true
    /**
     * This holds the four-character text "null", not a null reference, so a null check does not
     * treat it as unset.
     */
    private var paymentMethod: String? = "null"
    private val PAYTM_REQUEST_CODE = 123
    private var hyperInstance: HyperServices? = null
    private var stateIso: String? = null
    private var district: String? = null
    private var token: String? = null
    private var city: String? = null
    private var postalCode: String? = null
    private var line2: String? = null
    private var line1: String? = null
    private var phoneNo: String? = null
    /**
     * Like paymentMethod, contact and email start as the text "null" rather than a null reference.
     */
    private var contact: String? = "null"
    private var email: String? = "null"
    private var eligibleForCOD = false
    private var stateName: String? = null
    private var addId: String? = null
    private var hypdOrderId: String? = null
    private var orderIdIntent: String? = null
    private var totalPrice = 0
    private var grandIntentTotal: Int?= null
    val itemList = ArrayList<ExpressCheckoutRequest.Item>()
    private var brandId: String? = null
    private var userId: String? = null
    private var codEligible = false
    private var codAvailable = false
    val items = ArrayList<ExpressCheckoutEligibilityBody.Item>()
    val items1 = ArrayList<ExpressCODCheckoutBody.Item>()
    val itemsList = ArrayList<SelectedCouponDetailBody.Items>()

    /**
     * Only a RESULT_OK result that carries data updates the follow label; a cancelled result
     * leaves it unchanged.
     */
    private var followedInfluencer = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            data?.let {
                // A missing extra reads as false, so the label falls back to "Follow".
                val isFollowed = it.getBooleanExtra("isFollowed", false)
                if(isFollowed)
                    followTv?.setText("Following")
                else
                    followTv?.setText("Follow")
            }
        }

    }

    companion object {
        /**
         * Only the pebble and the optional creatorProfile flag go into the arguments Bundle.
         * Indicator, index, header and listener are plain fields, so a copy the framework rebuilds
         * from its arguments has them null.
         */
        fun newInstance(
            pebble: Payload,
            indicatorLayout: RecyclerView?,
            index: Int,
            headerLayout: Header?,
            pebbleListener: PebbleListener?,
            openedInCreatorProfile: Boolean?
        ): PebbleItemFragment {
            val fragment = PebbleItemFragment()
            val args = Bundle()
            args.putSerializable("pebble", pebble)
            // These views and the listener are shared by reference with the caller rather than
            // serialized.
            fragment.indicator = indicatorLayout
            fragment.index = index
            fragment.header = headerLayout
            fragment.listener = pebbleListener
            // The key is written only when a value is given, so a reader falls back to its own
            // default when the caller passes null.
            if(openedInCreatorProfile != null){
                args.putBoolean("creatorProfile", openedInCreatorProfile)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
