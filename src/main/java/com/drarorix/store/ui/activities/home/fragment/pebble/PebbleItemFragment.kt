/*
 * Shows one pebble (a short HLS video) with its creator, caption, likes, follows, tagged people
 * and tagged products, and runs a buy-now checkout from a product sheet without leaving the video.
 * onViewCreated reads the pebble from the arguments, binds views, builds the ExoPlayer in
 * setUpPlayer and wires every tap handler. onResume rebuilds the player that onStop releases, and
 * onPause reports how long the video was watched. A tagged product opens the product sheet, and
 * its buy now opens the payment sheet. That sheet collects an address, a payment method and an
 * optional coupon into fragment fields. Checkout then sends either a COD order, finished through
 * the LorsaLix Checkout callbacks, or an express order, paid through a UPI-intent screen, the
 * Juspay HyperServices instance or the Simpl flow; getAddress and checkEligibility must fill the
 * shared fields before checkout is pressed.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.Checkout
import com.lorsalix.sdk.LorsaLix
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.BuildConfig
import com.drarorix.store.R
import com.drarorix.store.databinding.DialogPdpBottomSheetBinding
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.ExpressCheckoutResponse
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.PebblePostViewRequest
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.PostLikeResponse
import com.drarorix.store.model.ShareSimplDataRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCODCheckoutResponse
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.ItemToBeBought
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.model.pebble.CatalogInfo
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.model.reportPebble.ReportPebbleRequest
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.cart.adapters.CouponsAdapter
import com.drarorix.store.ui.activities.deliveryAddress.DeliveryAddressActivity
import com.drarorix.store.ui.activities.editUploadedPebble.EditUploadedPebbleActivity
import com.drarorix.store.ui.activities.expressCheckout.ExpressCheckoutViewModel
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.BottomSheetTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.orderDetails.CancellationReasonsAdapter
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.ui.activities.productDetails.adapters.ProductReviewAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.RRCPoliciesAdapter
import com.drarorix.store.ui.activities.productDetails.adapters.VariantAdapter
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.simpl.SimplTransactionActivity
import com.drarorix.store.ui.activities.upiIntentLoading.UpiIntentLoadingActivity
import com.drarorix.store.ui.activities.userDetails.ProfileDetailsActivity
import com.drarorix.store.ui.activities.viewReview.ViewReviewActivity
import com.drarorix.store.util.AddressUtil
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.Constants
import com.drarorix.store.util.Header
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.OverlapDecoration
import com.drarorix.store.util.PebbleUtil
import com.drarorix.store.util.SizeChartUtil
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.juspay.services.HyperServices
import java.io.Serializable
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONObject

/**
 * Passing the layout to the Fragment constructor makes the default onCreateView inflate
 * item_pebble. The fragment also acts as the tagged-product, tagged-people and LorsaLix payment
 * callback.
 */
class PebbleItemFragment : Fragment(R.layout.item_pebble),
    PebbleTaggedProductAdapter.OnOptionSelectedListener, BottomSheetTaggedPeopleAdapter.BottomsheetTaggedPeopleListener,
    LorsaLixPaymentListner {
    /**
     * Called by setUpPlayer's state listener when playback reaches STATE_ENDED, with the index
     * given to newInstance. Whether a listener is set also decides looping: with none, the video
     * repeats forever and this is never called.
     */
    interface PebbleListener {
        fun onPebbleEnd(index: Int)
    }

    /**
     * Bound from R.id.exoplayer in bindViews. setUpPlayer attaches simplePlayer to it, and
     * gestureDetector takes over all of its touches.
     */
    private var playerView: StyledPlayerView? = null
    /**
     * Created by setUpPlayer, released and set to null by onStop, and rebuilt by onResume when
     * null. Every use therefore goes through a safe call or sits after a fresh setUpPlayer.
     */
    private var simplePlayer: SimpleExoPlayer? = null
    /**
     * Built in setUpPlayer and handed to the HLS media source factory, which loads the playlist
     * and segments through it.
     */
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    /**
     * Deserialised from the "pebble" argument in onViewCreated. The like handler changes
     * like_count on this object in place, and the follow handlers change is_followed_by_user
     * inside its influencer_info, so the changes last while the fragment lives.
     */
    private var pebble: Payload? = null
    /**
     * Set only by newInstance and not saved in the arguments; passed back through onPebbleEnd when
     * the video ends.
     */
    private var index: Int? = null
    /**
     * Set only by newInstance. When null the video loops; when set, looping is off and the end of
     * playback is reported instead.
     */
    private var listener: PebbleListener? = null
    /**
     * Faded out with the overlay by fadeOutPebbleContent and back in by fadeInPebbleContent, when
     * newInstance was given one.
     */
    private var header: Header? = null
    /**
     * Faded together with the header; null when newInstance got no indicator.
     */
    private var indicator: RecyclerView? = null
    private var imageView: RoundedImageView? = null
    private var textViewName: TextView? = null
    private var textViewTime: TextView? = null
    private var textViewCaption: TextView? = null
    private var textViewFollow: TextView? = null
    private var readMoreTv: TextView? = null
    private var optionsBtn: ImageView? = null
    /**
     * Shows the formatted like count, with an outlined or filled heart drawn above the text as the
     * like state changes.
     */
    internal var textViewLike: TextView? = null
    private var textViewWith: TextView? = null
    private var taggedProductBtn: ImageView? = null
    private var taggedProductTv: TextView? = null
    private var imageViewShare: ImageView? = null
    private var recyclerViewTagged: RecyclerView? = null
    private var userInfoTv: TextView? = null
    /**
     * Tagged people other than the creator, filled in onViewCreated and shown as the overlapping
     * avatar row by setupTaggedPeopleImageView.
     */
    private var listOfImages: ArrayList<InfluencerInfo>? = null
    private var playerList: HashMap<Int, StyledPlayerView>? = null
    /**
     * True while a payment sheet is in use. onBuyNowClicked builds no new sheet while it is set;
     * the cancel, dismiss, payment-start and payment-result paths reset it.
     */
    var dialogOpened = false
    private var dialog: BottomSheetDialog? = null
    /**
     * Stops openPDPBottomSheet from stacking product sheets. The product sheet's dismiss listener
     * clears it.
     */
    private var pdpOpened = false
    private var pdpDialog: BottomSheetDialog? = null
    /**
     * The latest coupon sheet. applyCoupon dismisses it, so applying a coupon also closes the
     * list.
     */
    private var couponDialog: BottomSheetDialog? = null
    private var pebbleViewModel: PebbleViewModel? = null
    /**
     * The creator's name first, then the other tagged names in influencer_info order, built in
     * onViewCreated.
     */
    private var influencerList: MutableList<String> = ArrayList()
    private var pebbleTaggedPeopleAdapter: BottomSheetTaggedPeopleAdapter? = null
    private var pebbleTaggedProductAdapter: PebbleTaggedProductAdapter? = null
    internal var scrollUpImageView: ImageView? = null
    private var textViewEye: TextView? = null
    /**
     * Request id returned by the COD eligibility check. It is sent in the COD checkout body and in
     * the JSON handed to Checkout.open in onCodCheckoutResult.
     */
    var requestId = ""
    /**
     * Set true by onPostView's three-second timer for a logged-in user and false by
     * onPostViewResponse. sendPostViewRequest reports a view only while it is true.
     */
    private var canPostView: Boolean? = false
    /**
     * Local like state. onViewCreated sets it from is_liked_by_user, where null counts as not
     * liked, and onLikeTapped flips it.
     */
    var liked: Boolean? = canPostView
    private var taggedProductLayout: LinearLayout? = null
    private var userNameTv: TextView? = null
    private var scrollUpTextView: TextView? = null
    /**
     * Catalog id mapped to its wishlist entry, loaded by updateWishlist. It stays null when the
     * user is logged out or the load fails. Both wish-list handlers and the tagged-product adapter
     * work on this same map object.
     */
    var wishList: HashMap<String, GetWishListV2Response.Payload>? = null
    /**
     * Prevents a second tagged-product sheet while one is open. The sheet's cancel listener resets
     * it.
     */
    var taggedProductOpened = false
    /**
     * Brand follow label inside the product sheet, not the creator follow button. It points at the
     * newest sheet's label.
     */
    private var followTv: TextView? = null
    var imageViewDoubleTap: ImageView? = null
    var doubleTapped = false
    /**
     * Shows the first-frame image until the player renders its first frame; setUpPlayer then hides
     * it.
     */
    private var thumbnailImageView: ImageView? = null
    /**
     * bindViews hides it. onViewCreated shows it only for the viewer's own pebble opened from a
     * creator profile.
     */
    private var editBtn: ImageView? = null
    /**
     * Set when the profile screen is opened from checkout. onResume then reloads email, contact
     * and name into the sheet, and the next COD checkout stops once with a snackbar.
     */
    private var detailEdited = false
    /**
     * These lateinit views are assigned by initPaymentDetailBottomSheet. Reading any of them
     * before a payment sheet has been built throws UninitializedPropertyAccessException.
     */
    private lateinit var grandTotalTv: TextView
    private lateinit var checkoutBtn: Button
    /**
     * Saved address parsed from preferences by getAddress. checkEligibility and the lorsalix
     * checkout branch both need it to be non-null.
     */
    var address: GetAddressResponse.Payload? = null
    /**
     * Display name of the chosen address. The five-argument checkout rejects "home", "work" (in
     * any case) and the text "null" as receiver names.
     */
    private lateinit var addressName: String
    /**
     * Text form of the chosen address. It is sent as plain_address by the COD, eligibility and
     * Simpl requests.
     */
    private lateinit var plainAddress: String
    private lateinit var addressTv: TextView
    private var changeCardTv: TextView? = null
    /**
     * Bank code from result code 2, such as NB_ICICI, sent as paymentMethod in the nbTxn payload.
     */
    private lateinit var bank: String
    private lateinit var upiId: String
    /**
     * Card fields are filled from result code 3 and sent in the cardTxn payload. Unlike the other
     * methods, they are not written to preferences.
     */
    private lateinit var cardNumber: String
    private lateinit var cardHolderName: String
    private lateinit var cvv: String
    private var expiry: String? = null
    private lateinit var expiryMonth: String
    private lateinit var expiryYear: String
    private lateinit var paymentMethodIv: ImageView
    private lateinit var paymentMethodTv: TextView
    private lateinit var paymentAddressTv: TextView
    /**
     * Result launchers are registered as property initializers because the Activity Result API
     * requires registration before the fragment reaches STARTED; registering later throws.
     */
    // Receives the address chosen on the address screen and updates the shipping details
    private val addressResultListener: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result: ActivityResult ->
        result.resultCode
        // The result code is not checked: any returned intent with data is applied, whatever the
        // result code.
        val data = result.data
        if (data != null) {
            try {
                // A missing extra counts as edited. When it is false, the else branch clears the
                // selection and treats COD as allowed, and getAddress stops reloading the saved
                // address.
                addressEdited = data.getBooleanExtra("addressEdited", true)
                if (addressEdited) {
                    codEligible = data.getBooleanExtra("codEligible", false)
                    addressTv.text = data.getStringExtra("address")
                    // toString() turns a missing extra into the text "null", so these fields,
                    // apart from line2, are never null after this branch.
                    city = data.getStringExtra("city").toString()
                    district = data.getStringExtra("district").toString()
                    stateName = data.getStringExtra("state_name").toString()
                    stateIso = data.getStringExtra("state_iso").toString()
                    line1 = data.getStringExtra("line1").toString()
                    line2 = data.getStringExtra("line2")
                    addId = data.getStringExtra("id").toString()
                    postalCode = data.getStringExtra("postal_code").toString()
                    phoneNo = data.getStringExtra("phone").toString()
                    // !! throws when display_name is missing. The catch below then prints the
                    // error, and the fields assigned before this line keep their new values.
                    addressName = data.getStringExtra("display_name")!!
                    plainAddress = data.getStringExtra("address")!!
                } else {
                    codEligible = true
                    addressTv.text = "Select Shipping address"
                    // Clearing addId makes the five-argument checkout refuse the order with
                    // "Please select a valid address".
                    addId = null
                    plainAddress = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Receives the picked payment method. handlePaymentMethodResult maps its result code to a
     * method and updates the sheet.
     */
    private val paymentMethodResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> handlePaymentMethodResult(result) }
    private var paymentDialog: BottomSheetDialog? = null
    private var payNowBtn: Button? = null
    private var appliedCouponIcon: ImageView? = null
    /**
     * Set by applyCoupon and sent as the coupon in both checkout bodies; null means no coupon.
     * validateCoupons moves the coupon with this code to the top as "Applied".
     */
    private var appliedCouponCode: String? = null
    private var appliedCouponValue: Int? = null
    private var appliedCouponType: String? = null
    private var appliedCouponId: String? = null
    private var appliedCouponTv: TextView? = null
    /**
     * Starts true so that getAddress loads the saved address. The address screen's result sets it,
     * and getAddress does nothing while it is false.
     */
    private var addressEdited = true
    /**
     * The text "null" means no method picked; it is not a null reference. Other values come from
     * setPaymentMethodUI or result code 3. Checkout and onExpressCheckoutResult branch on the
     * exact text, including its case.
     */
    private var paymentMethod: String = "null"
    private val PAYTM_REQUEST_CODE = 123
    /**
     * Created in onViewCreated. initiatePaymentsSDK must run on it before startPayments calls
     * process.
     */
    private lateinit var hyperInstance: HyperServices
    private var stateIso: String? = null
    private lateinit var district: String
    private var token: String? = null
    private lateinit var city: String
    private lateinit var postalCode: String
    private var line2: String? = null
    private lateinit var line1: String
    private var phoneNo: String? = null
    /**
     * The text "null" marks a missing value, because these are filled with toString() of a
     * preference that may be null.
     */
    private var contact: String = "null"
    private var email: String = "null"
    private var eligibleForCOD = false
    private lateinit var stateName: String
    private var addId: String? = null
    /**
     * Order id from a successful express checkout, used as orderId in every payment payload and in
     * the UPI-intent extras.
     */
    private var hypdOrderId: String? = null
    /**
     * Kept from a successful COD order for the screens opened by onPaymentSuccess and
     * onPaymentError.
     */
    private var orderIdIntent: String? = null
    /**
     * Grand total after the applied coupon, written by applyCoupon and restored by its remove
     * button.
     */
    private var totalPrice = 0
    private var grandIntentTotal: Int?= null
    /**
     * Items of the express checkout request. It is cleared when the request fails and when
     * onExpressCheckoutResult handles a success.
     */
    val expressCheckoutItems = ArrayList<ExpressCheckoutRequest.Item>()
    private var brandId: String? = null
    private var userId: String? = null
    /**
     * COD risk result from checkEligibility. It is set back to true whenever no address is loaded.
     */
    private var codEligible = false
    /**
     * Whether the product's brand accepts COD, copied from cod_available each time a sheet or row
     * opens.
     */
    private var codAvailable = false
    /**
     * eligibilityItems, codCheckoutItems and couponItems each hold one unit of the sheet's
     * variant. They are rebuilt for each payment sheet and cleared when it is cancelled or a COD
     * order ends.
     */
    val eligibilityItems = ArrayList<ExpressCheckoutEligibilityBody.Item>()
    val codCheckoutItems = ArrayList<ExpressCODCheckoutBody.Item>()
    val couponItems = ArrayList<SelectedCouponDetailBody.Items>()
    private val TAG = javaClass.simpleName
    private val detailEditedString = "Your details have changed. Please check them and checkout again."
    private val enterAddressToProceedString = "Please enter a delivery address to proceed."

    /**
     * The brand profile opened from the product sheet returns isFollowed. Only a RESULT_OK result
     * updates followTv, the product sheet's brand label.
     */
    private var followedInfluencer = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            data?.let {
                val isFollowed = it.getBooleanExtra("isFollowed", false)
                if(isFollowed)
                    followTv?.setText("Following")
                else
                    followTv?.setText("Follow")
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Parses created_at as UTC with milliseconds and a literal Z. A value in another form
        // falls through to the date-only pattern below.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        val args = this.arguments
        // The pebble must be present with influencer_ids. The log on the next line and many later
        // !! calls throw otherwise.
        pebble = args?.getSerializable("pebble") as Payload?
        Log.d("PebbleItem", pebble?.influencer_ids?.toString()!!)
        token = sharedPreference.getToken(requireContext())
        userId = sharedPreference.getUserID(requireContext())

        // A missing argument gives false, so the edit button stays hidden.
        val userProfile = args?.getBoolean("creatorProfile",
            false)

        Log.d("CurrentPebble",
            "onViewCreated: pebble id : ${pebble?.id}  ${pebble?.like_count}")
        // Defaults a missing like count to 0, so the like handler can add or subtract one.
        if (pebble?.like_count == null) {
            pebble?.like_count = 0
        }
        pebbleViewModel =
            ViewModelProvider(this).get(PebbleViewModel::class.java)
        // token and userId, read just above, must be set first. The wishlist arrives later, so
        // wishList stays null until its response comes in.
        updateWishlist()
        // Must run before anything that touches the view fields, including the gesture detector
        // and the player setup below.
        bindViews(view)
        // Must exist before the product sheet calls initiatePaymentsSDK.
        hyperInstance = HyperServices(requireActivity())

        if (sharedPreference.getData(requireContext(), "influencer_id") != null && userProfile == true) {
            // Elvis binds tighter than ==, so the first influencer id is compared with the stored
            // influencer_id. A null id compares the String companion object instead and never
            // matches.
            if (pebble?.influencer_ids?.get(0) ?: String == sharedPreference.getData(requireContext(),
                    "influencer_id")
            ) {
                editBtn?.visibility = View.VISIBLE
            }
        }

        // Both calls need playerView from bindViews. setUpPlayer also reads the pebble's media
        // dimensions, playback URL and thumbnail URL.
        gestureDetector(playerView!!, pebble)
        setUpPlayer(playerView!!)
        getCreatorDetails()
        // Schedules the overlay to fade out six seconds from now.
        fadeOutPebbleContent()

        val createdAt = pebble?.created_at
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")
        var date: Date? = null
        try {
            // A created_at without milliseconds or the trailing Z throws here and goes to the
            // date-only parse, which uses the default time zone. A value matching neither pattern
            // throws out of onViewCreated.
            date = inputFormat.parse(createdAt!!)
        } catch (e: Exception) {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            date = inputFormat.parse(createdAt!!)
        }

        // Moves date through the default zone, format then parse, before its epoch milliseconds
        // are taken.
        inputFormat.timeZone = TimeZone.getDefault()
        val formattedDate = inputFormat.format(date!!)
        val myDate = inputFormat.parse(formattedDate)

        val dateInMillis = myDate?.time!!
        // With MINUTE_IN_MILLIS as the minimum resolution the text reads like "5 minutes ago",
        // measured against the current time. The CharSequence result is cast to String.
        val timeString = DateUtils.getRelativeTimeSpanString(
            dateInMillis,
            Calendar.getInstance().timeInMillis,
            DateUtils.MINUTE_IN_MILLIS
        ) as String

        textViewTime?.text = timeString // It returns the time span between the given date and current time
        textViewCaption?.text = pebble?.caption
        // lineCount is only known after layout, so the check is posted to run once the caption has
        // been measured.
        textViewCaption?.post {
            val lineCount = textViewCaption?.lineCount
            if (lineCount != null) {
                if (lineCount > 2) {
                    // More than 2 lines, show "more" button
                    readMoreTv?.visibility = View.VISIBLE
                } else {
                    // 2 lines or less, hide "more" button
                    readMoreTv?.visibility = View.GONE
                }
            }
        }
        // Expands only when maxLines is exactly 2. Any other value collapses the caption back to
        // two lines with an end ellipsis.
        readMoreTv?.setOnClickListener {
            val maxLines = textViewCaption?.maxLines
            if (maxLines != null) {
                if (maxLines == 2) {
                    // Expand
                    textViewCaption?.maxLines = Integer.MAX_VALUE
                    textViewCaption?.ellipsize = null
                    readMoreTv?.text = "less"
                } else {
                    // Collapse
                    textViewCaption?.maxLines = 2
                    textViewCaption?.ellipsize = TextUtils.TruncateAt.END
                    readMoreTv?.text = "more"
                }
            }
        }

        try {
            if (textViewEye != null) {
                // formatViews is applied only to a non-null count. The catch keeps a formatting
                // failure from stopping the rest of the setup.
                val viewCount = if (pebble?.view_count != null) PebbleUtil().formatViews(pebble?.view_count!!) else "0"
                textViewEye?.text = viewCount
            }
            if (textViewLike != null) {
                val likeCount = if (pebble?.like_count != null) PebbleUtil().formatViews(pebble?.like_count!!) else "0"
                textViewLike?.text = likeCount
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Null and false both show the outline heart; only true shows the filled one.
        if (pebble?.is_liked_by_user == null) {
            textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_heart_pebble,
                0,
                0
            )
            liked = false
        } else if (pebble?.is_liked_by_user == true) {
            textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_heart_filled_pebble,
                0,
                0
            )
            liked = true
        } else {
            textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_heart_pebble,
                0,
                0
            )
            liked = false
        }

        textViewLike?.setOnClickListener { onLikeTapped(this, it) }

        // Also runs in onResume and when the tagged-people sheet is cancelled, so the label
        // follows changes made on other screens.
        checkIfInfluencerFollowed()

        // A pebble without products hides the product tab. onResume repeats this after its
        // fade-in.
        if (pebble?.catalog_info == null) {
            taggedProductLayout?.visibility = View.GONE
        }
        taggedProductLayout?.setOnClickListener { onTaggedProductTapped(this, it) }
        imageViewShare?.setOnClickListener { onShareTapped(this, it) }

        // Arms the view report: after three seconds, onPause may send one.
        onPostView(pebble!!)

        // Rebuilt on each onViewCreated, so tagged people do not pile up when the view is
        // recreated.
        listOfImages = ArrayList()

        if (pebble?.influencer_info != null) {
            for (value in pebble?.influencer_info?.indices!!) {
                // Entries lacking a profile image or a name are skipped here: they set neither the
                // header nor listOfImages. The name loop further down does not apply this filter.
                if (pebble?.influencer_info?.get(value)?.profile_image?.src != null) {
                    if (pebble?.influencer_info?.get(value)?.name != null) {
                        Log.d("influencer__b",
                            "onViewCreated: ${pebble?.influencer_info?.get(value)?.id} ${pebble?.influencer_ids?.get(
                                0)}")
                        // The creator, matched as the first influencer id, fills the header name
                        // and avatar; everyone else goes to the tagged row.
                        if (pebble?.influencer_info?.get(value)?.id == pebble?.influencer_ids?.get(0)) {
                            textViewName?.text = pebble?.influencer_info?.get(value)?.name
                            Glide.with(requireContext())
                                .load(pebble?.influencer_info?.get(value)?.profile_image?.src)
                                .centerCrop()
                                .into(imageView!!)
                        } else {
                            listOfImages?.add(pebble?.influencer_info?.get(value)!!)
                        }
                        if (pebble?.influencer_info!!.size == 1) {     // only the creator is on the pebble, nobody else is tagged
                            textViewWith?.visibility = View.INVISIBLE
                        } else {
                            textViewWith?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // At this point listOfImages holds only the non-creator entries with both an image and
            // a name.
            setupTaggedPeopleImageView(recyclerViewTagged!!)
            // The header name goes first, so the list reads creator, then tagged people in
            // influencer_info order.
            influencerList.add(textViewName?.text.toString())
            for (influencer in pebble?.influencer_info!!) {
                if (influencer.id != pebble?.influencer_ids?.get(0)) {
                    influencerList.add(influencer.name!!)
                }
            }
        }
        textViewName?.setOnClickListener { openCreatorProfileFromName(this, it) }

        Log.d("influencer_ids", pebble?.influencer_ids?.toString()!!)
        Log.d("influencer_info", pebble?.influencer_info?.map { it.id }.toString())

        imageView!!.setOnClickListener { openCreatorProfile(this, it) }

        textViewFollow?.setOnClickListener { onFollowTapped(this, it) }

        editBtn?.setOnClickListener { openEditPebble(this, it) }

        optionsBtn?.setOnClickListener { onOptionsTapped(this, it) }

    }

    /**
     * Shows the read-more label and clamps the caption to two lines only when it spans more than
     * two. Call it after layout: lineCount is 0 before the text is laid out.
     */
    private fun collapseLongCaption(fragment: PebbleItemFragment) {
        if (fragment.textViewCaption!!.lineCount <= 2) {
            fragment.readMoreTv?.visibility = View.INVISIBLE
        } else {
            fragment.readMoreTv?.visibility = View.VISIBLE
            fragment.textViewCaption?.maxLines = 2

        }
    }

    /**
     * Uses the label text as state. "Read more" animates maxLines up to 100 over 500 ms; any other
     * text animates back to 2 over 300 ms. ObjectAnimator drives the caption's setMaxLines. The
     * labels differ from the "more"/"less" pair set in onViewCreated.
     */
    private fun toggleCaption(fragment: PebbleItemFragment, view: View) {
        if(fragment.readMoreTv?.text =="Read more") {
            val animation = ObjectAnimator.ofInt(fragment.textViewCaption, "maxLines", 100)
            animation.duration = 500
            animation.start()
            fragment.readMoreTv?.text = "Less"

        } else {
            val animation = ObjectAnimator.ofInt(fragment.textViewCaption, "maxLines", 2)
            animation.duration = 300
            animation.start()
            fragment.readMoreTv?.text = "Read more"
        }
    }

    /**
     * Flips the like on screen first, changing the icon and like_count by one, and then posts it.
     * The same PostLikeRequestBody goes out for like and unlike; it carries no direction. A
     * missing token opens the login sheet, and an exception while reading the token returns
     * silently. Example: 41 likes become 42 on like and 40 on unlike.
     */
    private fun onLikeTapped(fragment: PebbleItemFragment, view: View) {
        try {
            if (sharedPreference.getToken(fragment.requireContext()) == null) {
                fragment.displayLoginBottomSheet()
                return
            }
        } catch(e: Exception) {
            return
        }
        // liked is set in onViewCreated, so !! holds once the view exists.
        if (fragment.liked!!) {
            fragment.liked = false
            fragment.textViewLike?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_heart_pebble, 0, 0)
            try {
                // minus on a null count gives null. formatViews' !! then throws, the empty catch
                // swallows it, and the request below is still sent.
                fragment.pebble?.like_count = fragment.pebble?.like_count?.minus(1)
                fragment.textViewLike?.text = PebbleUtil().formatViews(fragment.pebble?.like_count!!)
            } catch (e: Exception) {
            }
            fragment.onLikePebble(fragment.pebble)
        } else {
            fragment.liked = true
            fragment.textViewLike?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_heart_filled_pebble, 0, 0)
            try {
                fragment.pebble?.like_count = fragment.pebble?.like_count?.plus(1)
                fragment.textViewLike?.text = PebbleUtil().formatViews(fragment.pebble?.like_count!!)
            } catch (e: Exception) {
            }
            fragment.onLikePebble(fragment.pebble)
        }
    }

    /**
     * Marks the sheet open before building it, and clears the flag again when there is no
     * catalog_info, so a pebble without products never blocks later taps.
     */
    private fun onTaggedProductTapped(fragment: PebbleItemFragment, view: View) {
        if (fragment.taggedProductOpened != true) {
            fragment.taggedProductOpened = true

            if (fragment.pebble?.catalog_info != null) {
                fragment.openTaggedProductBottomSheet(fragment.pebble!!)
            } else {
                fragment.taggedProductOpened = false
            }
        }
    }

    private fun onShareTapped(fragment: PebbleItemFragment, view: View) {
        fragment.onShareClicked(fragment.pebble)
    }

    /**
     * Opens the profile for the first influencer id, which this class treats as the creator.
     * openCreatorProfileFromName below does the same for taps on the name.
     */
    private fun openCreatorProfile(fragment: PebbleItemFragment, view: View) {
        val intent = Intent(fragment.requireContext(), InfluencerBrandProfileActivity::class.java)
        intent.putExtra("source", "pebble")
        intent.putExtra("type", "influencer")
        intent.putExtra("id", fragment.pebble?.influencer_ids?.get(0))
        fragment.startActivity(intent)
    }

    private fun openCreatorProfileFromName(fragment: PebbleItemFragment, view: View) {
        val intent = Intent(fragment.requireContext(), InfluencerBrandProfileActivity::class.java)
        intent.putExtra("source", "pebble")
        intent.putExtra("type", "influencer")
        intent.putExtra("id", fragment.pebble?.influencer_ids?.get(0))
        fragment.startActivity(intent)
    }

    /**
     * The label text holds the follow state: "Follow" sends a follow and "Following" sends an
     * unfollow. On success the text, the background tint and the matching influencer_info flag are
     * swapped. The label is disabled first so repeat taps do nothing while the request is in
     * flight, and it is enabled again when a success arrives.
     */
    private fun onFollowTapped(fragment: PebbleItemFragment, view: View) {
        fragment.textViewFollow?.isEnabled = false
        if (fragment.token == null) {
            fragment.displayLoginBottomSheet()
            return
        }
        val id: String? = sharedPreference.getData(fragment.requireContext(), "id")
        val text = fragment.textViewFollow?.text
        if (text == "Follow") {
            // Without a stored user id, the follow branch sends nothing.
            if (id != null) {
                val followRequest: PostFollowRequest = PostFollowRequest(id, fragment.pebble?.influencer_ids?.get(0)!!)
                fragment.pebbleViewModel!!.followInfluencer(fragment.token!!, followRequest)
                    .observe(fragment.viewLifecycleOwner) { response: PostFollowResponse ->
                        if (response.success == true) {
                            fragment.pebble?.influencer_info?.find { it.id == followRequest.id }?.is_followed_by_user = true
                            fragment.textViewFollow?.text = "Following"
                            fragment.textViewFollow?.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white))
                            fragment.textViewFollow?.background = ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.rectangle_curved_border_6
                            )
                            fragment.textViewFollow?.backgroundTintList =
                                ContextCompat.getColorStateList(fragment.requireContext(), R.color.orange)
                            fragment.textViewFollow?.isEnabled = true
                        }
                    }
            }
        } else if (text == "Following") {
            val followRequest: PostFollowRequest = PostFollowRequest(id!!, fragment.pebble?.influencer_ids?.get(0)!!)
            fragment.pebbleViewModel?.unfollowInfluencer(fragment.token!!, followRequest)
                ?.observe(fragment.viewLifecycleOwner) { response: PostFollowResponse ->
                    if (response.success == true) {
                        fragment.pebble?.influencer_info?.find { it.id == followRequest.id }?.is_followed_by_user = false
                        fragment.textViewFollow?.text = "Follow"
                        fragment.textViewFollow?.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white))
                        fragment.textViewFollow?.background = ContextCompat.getDrawable(
                            fragment.requireContext(),
                            R.drawable.rectangle_curved_border_6
                        )
                        fragment.textViewFollow?.backgroundTintList = null
                        fragment.textViewFollow?.isEnabled = true
                    }
                }
        }
    }

    /**
     * Passes the whole pebble as a Serializable extra to the edit screen.
     */
    private fun openEditPebble(fragment: PebbleItemFragment, view: View) {
        val intent = Intent(fragment.requireContext(), EditUploadedPebbleActivity::class.java)
        intent.putExtra("pebble_info", fragment.pebble as Serializable?)
        fragment.startActivity(intent)
    }

    private fun onOptionsTapped(fragment: PebbleItemFragment, view: View) {
        fragment.displayPebbleOptionsBottomSheet()
    }

    /**
     * Must run before setUpPlayer and the tap handlers. textViewEye and editBtn start hidden here.
     * The fade methods use !! on these views, so each id must exist in item_pebble.
     */
    private fun bindViews(view: View) {
        playerView = view.findViewById(R.id.exoplayer)
        textViewEye = view.findViewById(R.id.textViewEye)
        textViewEye?.visibility = View.GONE
        textViewLike = view.findViewById(R.id.textViewHeart)
        textViewName = view.findViewById(R.id.textViewName)
        textViewTime = view.findViewById(R.id.textViewTime)
        textViewWith = view.findViewById(R.id.tv_with)
        textViewCaption = view.findViewById(R.id.textViewCaption)
        recyclerViewTagged = view.findViewById(R.id.recyclerViewTagged)
        imageView = view.findViewById<RoundedImageView>(R.id.imageView)
        taggedProductBtn = view.findViewById(R.id.imageViewProduct)
        imageViewShare = view.findViewById(R.id.imageViewShare)
        readMoreTv = view.findViewById(R.id.readMore)
        imageViewDoubleTap = view.findViewById(R.id.imageViewDoubleTap)
        scrollUpImageView = view.findViewById(R.id.swipe_up_image)
        scrollUpTextView = view.findViewById(R.id.swipe_up_tv)
        textViewFollow = view.findViewById(R.id.textViewFollow)
        thumbnailImageView = view.findViewById(R.id.video_thumbnail)
        taggedProductLayout = view.findViewById(R.id.taggedProductLayout)
        taggedProductTv = view.findViewById(R.id.taggedProductTv)

        editBtn = view.findViewById(R.id.imageViewEdit)
        editBtn?.visibility = View.GONE
        optionsBtn = view.findViewById(R.id.imageViewOptions)
    }

    /**
     * Stores the creator's username and id as journey data. onShareClicked reads the username, and
     * the product-sheet wish-list handler reads the id. It is called with a null token, so the
     * request is made without the user's token.
     */
    private fun getCreatorDetails() {
        val influencerDetails = pebbleViewModel?.getInfluencerInfo(pebble?.influencer_ids?.get(0)!!, null)
        influencerDetails?.observe(viewLifecycleOwner) { response ->
            if (response.success == true) {
                sharedPreference.setJourneyData(requireContext(), "creator_username", response.payload?.username)
                sharedPreference.setJourneyData(requireContext(), "creator_id", response.payload?.id)
            }
        }
    }

    /**
     * Runs only with a token. The label stays disabled until the logged-in follow state arrives;
     * the response then sets the text, the tint and enabled.
     */
    private fun checkIfInfluencerFollowed() {
        textViewFollow?.isEnabled = false
        try {
            if (token != null) {
                val influencer = pebbleViewModel?.getInfluencerInfo(pebble?.influencer_ids!!.get(0), token!!)
                influencer?.observe(viewLifecycleOwner,
                    Observer { response ->
                        if (response.payload?.is_followed_by_user!!) {
                            textViewFollow?.text = "Following"
                            textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            textViewFollow?.background = ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.rectangle_curved_border_6
                            )
                            textViewFollow!!.backgroundTintList =
                                ContextCompat.getColorStateList(requireContext(), R.color.orange)
                            textViewFollow?.isEnabled = true
                        } else {
                            textViewFollow?.text = "Follow"
                            textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            textViewFollow?.background = ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.rectangle_curved_border_6
                            )
                            textViewFollow!!.backgroundTintList = null
                            textViewFollow?.isEnabled = true
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only with both token and userId. A failed or empty response leaves wishList unchanged.
     */
    private fun updateWishlist() {
        if (token != null && userId != null) {
            try {
                pebbleViewModel?.getWishListV2(token!!, userId!!)
                    ?.observe(viewLifecycleOwner, Observer {
                        if (it.success && it.payload != null) {
                            wishList = it.payload
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the like change and ignores the response. Nothing is sent when the user is logged out
     * or when type, id or userId is missing.
     */
    internal fun onLikePebble(pebble: com.drarorix.store.model.pebble.Payload?) {
        if (token != null) {
            val postLikedRequestBody = if (userId != null && pebble != null && pebble.id != null && pebble != null && pebble.type != null) {
                PostLikeRequestBody(pebble.type!!, pebble.id!!, userId!!)
            } else {
                null
            }
            if (postLikedRequestBody != null) {
                try {
                    pebbleViewModel?.postLike(token = token!!, postLikeRequestBody = postLikedRequestBody)
                        ?.observe(viewLifecycleOwner, Observer {
                        })
                } catch (e: Exception) {

                }
            }
        }
    }

    // Allows the view to be posted once the pebble has been shown for three seconds
    private fun onPostView(pebble: com.drarorix.store.model.pebble.Payload) {
        // Only the flag changes here. The report itself goes out from onPause through
        // sendPostViewRequest, and the pebble argument is not read.
        Handler(Looper.getMainLooper()).postDelayed({
            if (token != null && userId != null) {
                canPostView = true
            }
        }, 3000)
    }

    /**
     * Applies a follow-state response to the creator label and enables it. A failed or empty
     * response only enables the label and leaves its text untouched.
     */
    private fun onInfluencerFollowChecked(getInfluencerInfoResponse: GetInfluencerInfoResponse) {
        textViewFollow?.isEnabled = true
        if (getInfluencerInfoResponse.success && getInfluencerInfoResponse.payload != null) {
            if (getInfluencerInfoResponse.payload?.is_followed_by_user == true) {
                textViewFollow?.text = "Following"
                textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                textViewFollow?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_curved_border_6)
                textViewFollow?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.orange)
                textViewFollow?.visibility = View.VISIBLE

            } else {
                textViewFollow?.text = "Follow"
                textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                textViewFollow?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_curved_border_6)
                textViewFollow?.backgroundTintList = null
                textViewFollow?.visibility = View.VISIBLE
            }
            if (pebble != null &&
                pebble?.influencer_info != null &&
                pebble?.influencer_info?.size == 1) {
                textViewFollow?.visibility = View.VISIBLE
            }
        }
    }

    private fun onShareClicked(pebble: Payload?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        // The creator part of the shared link is the username stored by getCreatorDetails, so it
        // depends on that response having arrived. The pebble id follows it.
        val creator_username = sharedPreference.getJourneyData(requireContext(), "creator_username")
        val link =
            "Watch this amazing pebble on Brightshop. \n https://www.brightshop.example/$creator_username" +
                    "/pebble/${pebble?.id}?origin=android"

        val sub = "Brightshop"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub)
        shareIntent.putExtra(Intent.EXTRA_TEXT, link)
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Builds the player for this pebble: buffering limits, an HLS source from hls_playback_url, a
     * resize mode from the video's aspect ratio, looping or end reporting, and the first-frame
     * thumbnail. Any exception, such as missing media_info, is printed, and whatever was built up
     * to that point is kept.
     */
    @SuppressLint("CheckResult")
    private fun setUpPlayer(playerView: StyledPlayerView) = try {
        // Buffers at least 2 s and at most 5 s of media. Playback starts with 0 ms buffered and
        // resumes after a rebuffer with 1 s buffered. Time thresholds take priority over byte
        // size.
        val loadControl: LoadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(2000, 5000, 0, 1000)
            .setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(true)
            .createDefaultLoadControl()

        val trackSelector = DefaultTrackSelector(requireContext())
        trackSelector.setParameters(trackSelector.buildUponParameters().setMinVideoSize(720, 1280))

        val userAgent = ExoPlayerLibraryInfo.DEFAULT_USER_AGENT
        // Connect and read timeouts are 100000 ms (100 s), and redirects between HTTP and HTTPS
        // are not followed.
        httpDataSourceFactory =
            DefaultHttpDataSourceFactory(userAgent, 100000, 100000, false)
        simplePlayer = SimpleExoPlayer.Builder(requireContext())
            .setLoadControl(loadControl)

            .build()
        val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE).build()
        playerView.player = simplePlayer
        playerView.setShowNextButton(false)
        playerView.setShowPreviousButton(false)
        simplePlayer?.setAudioAttributes(audioAttributes, true)
        playerView.keepScreenOn = true
        playerList = HashMap<Int, StyledPlayerView>()

        // Height over width. Example: 1920/1080 = 1.78 picks zoom to fill, and 1080/1920 = 0.56
        // picks fixed width; ratios between 0.75 and 1.3 keep the view's default. Height is
        // converted to Float first, so the division is not truncated.
        val ratio =
            pebble?.media_info?.dimensions?.height!!.toFloat() / pebble?.media_info?.dimensions?.width!!
        println("height width and ratio: ${pebble?.media_info?.dimensions?.height}\n${pebble?.media_info?.dimensions?.width}\n$ratio")
        if (ratio >= 1.3) {
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            simplePlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            thumbnailImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        } else if (ratio <= 0.75) {
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }

        val uri = pebble?.media_info?.hls_playback_url
        val videoSource =
            HlsMediaSource.Factory(httpDataSourceFactory!!)
                .setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(uri!!))
        // true resets playback to the start; prepare then begins loading.
        simplePlayer!!.setMediaSource(videoSource, true)
        simplePlayer!!.prepare()


        // With no listener the video repeats. With a listener, repeat is off so that STATE_ENDED
        // is reached and reported.
        if (listener == null)
            simplePlayer!!.repeatMode = Player.REPEAT_MODE_ONE else simplePlayer!!.repeatMode =
            Player.REPEAT_MODE_OFF


        // The first frame image shares the thumbnail's name up to "_thumb."
        val fileName =
            pebble?.media_info!!.thumbnail_url?.get(0)?.substring(
                0,
                pebble?.media_info?.thumbnail_url?.get(0)!!
                    .indexOf("_thumb.")
                        + 7
            ) + "0000000.jpg"
        // Example: a thumbnail URL ending in "clip_thumb.jpg" loads the image ending in
        // "clip_thumb.0000000.jpg"; the +7 keeps the whole "_thumb." marker. Without the marker,
        // indexOf gives -1 and only the first six characters are kept.
        Glide.with(requireContext())
            .load(fileName)
            .into(thumbnailImageView!!)
        // The thumbnail covers the player until the first frame renders. The swipe-up hint also
        // waits for that moment.
        simplePlayer!!.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {

                super.onRenderedFirstFrame()
                thumbnailImageView?.visibility = View.GONE
                showSwipeUpAnimation()
            }
        })
        simplePlayer?.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                // Reports the end with this page's index and rewinds, so the page plays from the
                // start if it is shown again.
                if (state == Player.STATE_ENDED && listener != null) {
                    index?.let {
                        listener?.onPebbleEnd(it)
                    }
                    simplePlayer?.seekTo(0)
                }
            }
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }

    /**
     * Sends every touch on the player to a GestureDetector backed by PebbleGestureListener, with
     * this fragment and the pebble.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun gestureDetector(playerView: StyledPlayerView, pebble: com.drarorix.store.model.pebble.Payload?) =
        try {
            val gestureDetector = GestureDetector(
                requireContext(),
                PebbleGestureListener(
                    playerView,
                    this, pebble
                )
            )
            // Returning true consumes the event, so the player view's own onTouchEvent, and with
            // it the built-in controller toggling, never runs.
            val onTouchListener = View.OnTouchListener { view: View, event: MotionEvent ->
                gestureDetector.onTouchEvent(event)
                true
            }
            if (playerView != null) {
                playerView.setOnTouchListener(onTouchListener)
            }
            playerView.setOnTouchListener(onTouchListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    /**
     * Pauses before reporting so the position no longer moves. onPause runs before onStop releases
     * the player, so currentPosition can still be read.
     */
    override fun onPause() {
        super.onPause()
        simplePlayer?.pause()
        sendPostViewRequest()
    }

    /**
     * Sends one view report with the watched position in whole seconds, only when the pebble,
     * userId and token are present and canPostView is true. Exceptions in both blocks are caught,
     * and nothing is reported back.
     */
    private fun sendPostViewRequest() {
        try {
            val allTaggedPeople = ArrayList<String>()
            allTaggedPeople.add(textViewName?.text.toString())
            pebble?.influencer_info!!.forEach { influencer ->
                if (influencer.id != pebble?.influencer_ids?.get(0)) {
                    allTaggedPeople.add(influencer.name!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (pebble != null && userId != null && token != null && canPostView == true) {
                val pebblePostViewRequest = if (userId != null &&
                    pebble != null &&
                    pebble?.type != null &&
                    pebble != null &&
                    pebble?.id != null
                ) {
                    // div(1000) on a Long truncates: 12750 ms becomes 12.
                    PebblePostViewRequest(
                        pebble?.type!!, pebble?.id!!, userId!!,
                        (simplePlayer?.currentPosition?.div(1000))?.toInt()
                    )
                } else {
                    null
                }
                Log.d("Pebble", "onPause: ${pebblePostViewRequest?.duration}")
                if (pebblePostViewRequest != null) {
                    pebbleViewModel?.postView(token = token!!, pebblePostViewRequest)
                        ?.observe(viewLifecycleOwner, Observer {
                            onPostViewResponse(it)
                        })
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Any response disarms the report. Only onViewCreated arms it again, so a pause, resume and
     * pause within one view sends one report.
     */
    private fun onPostViewResponse(response: PostLikeResponse) {
        canPostView = false
    }

    /**
     * Six seconds later, fades out the overlay views, the header and the indicator. For pebbles
     * with products it also widens the product tab and fades in its label. Nothing cancels an
     * earlier schedule, so each call adds its own delayed fade.
     */
    fun fadeOutPebbleContent() {
        try {
            Handler(Looper.getMainLooper())
                .postDelayed({
                    indicator?.let {
                        AnimationUtil.fadeOutPebbleContent(it)
                    }
                    header?.let {
                        AnimationUtil.fadeOutPebbleContent(it)
                    }
                    if (pebble?.catalog_info != null) {
                        AnimationUtil.expandWidth(
                            taggedProductLayout!!,
                            500,
                            350
                        )
                        taggedProductTv!!.visibility = View.VISIBLE
                        AnimationUtil.fadeInPebbleContent(
                            taggedProductTv!!
                        )
                    }

                    AnimationUtil.fadeOutPebbleContent(
                        textViewName!!,
                        textViewCaption!!,
                        textViewWith!!,
                        recyclerViewTagged!!,
                        textViewTime!!,
                        imageView!!,
                        imageViewShare!!,
                        textViewLike!!,
                        textViewEye!!,
                        readMoreTv!!,
                        textViewFollow!!,
                        editBtn!!,
                        optionsBtn!!
                    )
                }, 6000)
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Brings the overlay back. For pebbles with products it hides the product label and narrows
     * the tab, undoing fadeOutPebbleContent. onResume calls it before scheduling the next
     * fade-out.
     */
    fun fadeInPebbleContent() {
        AnimationUtil.fadeInPebbleContent(
            textViewName!!,
            textViewCaption!!,
            textViewWith!!,
            recyclerViewTagged!!,
            textViewTime!!,
            imageView!!,
            imageViewShare!!,
            textViewLike!!,
            textViewEye!!,
            readMoreTv!!,
            textViewFollow!!,
            editBtn!!,
            optionsBtn!!
        )
        indicator?.let {
            AnimationUtil.fadeInPebbleContent(it)
        }
        if (pebble?.catalog_info != null) {
            taggedProductTv!!.visibility = View.GONE
            taggedProductTv!!.alpha = 0f
            AnimationUtil.collapseWidth(
                taggedProductLayout!!,
                300,
                150
            )
        }
        header?.let {
            AnimationUtil.fadeInPebbleContent(it)
        }
    }

    /**
     * Rebuilds the player that onStop released, resumes playback, restarts the overlay cycle and
     * refreshes the follow label. While a payment sheet exists, returning from the address, method
     * or profile screen reloads the saved address, reruns the COD check and keeps the video
     * paused.
     */
    override fun onResume() {
        super.onResume()
        if (simplePlayer == null) {
            setUpPlayer(playerView!!)
        }
        simplePlayer?.play()

        fadeInPebbleContent()
        fadeOutPebbleContent()
        checkIfInfluencerFollowed()

        if (pebble?.catalog_info == null) {
            taggedProductLayout?.visibility = View.GONE
        }

        if (paymentDialog != null) {
            getAddress()
            // Fails fast if the checkout button was never bound
            checkoutBtn
            checkEligibility()
            simplePlayer?.pause()
            // After a visit to the profile screen, the new email, phone and name are read back
            // from preferences into the sheet.
            if (detailEdited) {
                email = sharedPreference.getData(requireContext(), "email").toString()
                contact = sharedPreference.getData(requireContext(), "phone_no").toString()

                val preferences: SharedPreferences = requireContext()
                    .getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                if (preferences.getString("full_name", null) != null) userNameTv?.text =
                    preferences.getString("full_name", null)
                var userInfoText = ""
                // email holds the text "null" when the preference is missing, so that check skips
                // it. The phone is read straight from the auth preferences.
                if (email != "null") userInfoText = "$email\n"
                if (preferences.getString("phone_no", null) != null) userInfoText += preferences.getString("phone_no", "")
                userInfoTv?.text = userInfoText
            }

        }
    }

    /**
     * Releases the player's resources. onResume sees null and builds a new player.
     */
    override fun onStop() {
        super.onStop()
        simplePlayer?.release()
        simplePlayer = null

    }

    /**
     * Shows the tagged avatars in a horizontal row. OverlapDecoration is given the count capped at
     * 3: five tagged people pass 3 and two pass 2. This fragment is the adapter's listener, so a
     * tap lands in onInfluencerClicked.
     */
    private fun setupTaggedPeopleImageView(recyclerViewTagged: RecyclerView) {

        recyclerViewTagged.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        try {
            pebbleTaggedPeopleAdapter = BottomSheetTaggedPeopleAdapter(requireContext(), listOfImages!!, this, pebble?.influencer_ids?.get(0)!!)

            recyclerViewTagged.adapter = pebbleTaggedPeopleAdapter

            if (listOfImages?.size!! > 3)
                recyclerViewTagged.addItemDecoration(
                    OverlapDecoration(-50, 3, false, true)
                )
            else
                recyclerViewTagged.addItemDecoration(
                    OverlapDecoration(-50, listOfImages?.size!!, false, true)
                )

        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Lists the pebble's catalog_info in a horizontal sheet. The adapter calls back into this
     * fragment for wish list, buy now and product details. The video pauses while the sheet is
     * open and resumes on cancel, which also clears taggedProductOpened.
     */
    private fun openTaggedProductBottomSheet(payload: Payload) {
        try {
            taggedProductOpened = true
            val inflater = LayoutInflater.from(requireContext())
            val sheetView: View = inflater.inflate(R.layout.bottomsheet_tagged_products, null)
            dialog = context?.let { BottomSheetDialog(it, R.style.BottomSheetDialogTheme) }


            dialog?.let {
                dialog?.setContentView(sheetView)

            }

            val taggedProductRecyclerView =
                sheetView.findViewById<View>(R.id.tagged_products_rv) as RecyclerView
            taggedProductRecyclerView.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            pebbleTaggedProductAdapter =
                PebbleTaggedProductAdapter(requireContext(), payload.catalog_info as ArrayList<CatalogInfo>, this)

            // The view models come from this fragment's own store, so the adapter shares the same
            // ProductDetailsViewModel instance that displayPdpBottomsheet gets.
            pebbleTaggedProductAdapter?.viewModel = ViewModelProvider(this)[ProductDetailsViewModel::class.java]
            pebbleTaggedProductAdapter?.brandViewModel = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]
            pebbleTaggedProductAdapter?.viewOwner = this
            pebbleTaggedProductAdapter?.creatorId = pebble?.influencer_ids?.get(0)

            taggedProductRecyclerView.adapter = pebbleTaggedProductAdapter

            // The same map object as wishList, so later wish-list changes show up here. It is null
            // while the wishlist has not loaded.
            pebbleTaggedProductAdapter?.wishListMap = wishList


            simplePlayer?.pause()

            dialog!!.setOnCancelListener {
                simplePlayer?.play()
                taggedProductOpened = false

            }

            dialog!!.show()

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lists every influencer_info entry, creator included, in a vertical sheet. A tap opens that
     * person's profile and closes the sheet. Cancelling refreshes the creator follow label and
     * resumes the video.
     */
    private fun openTaggedPeopleBottomSheet() {
        try {
            simplePlayer?.pause()



            val contentView = LayoutInflater.from(context)
                .inflate(R.layout.bottomsheet_tagged_person, null)
            val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            dialog.setContentView(contentView)

            val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerViewTagged)
            recyclerView.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )

            val influencerIds =
                pebble?.influencer_ids?.get(0)

            val jsonStr = pebble?.influencer_info?.toString()!!

            Log.d("PebbleInfo", jsonStr)

            val influencerInfoList = pebble?.influencer_info as ArrayList<InfluencerInfo>

            val influencerListener = object :
                BottomSheetTaggedPeopleAdapter.BottomsheetTaggedPeopleListener {
                override fun onInfluencerClicked(item: InfluencerInfo) {
                    val intent = Intent(context, InfluencerBrandProfileActivity::class.java)
                    intent.putExtra("source", "pebble")
                    intent.putExtra("type", "influencer")
                    intent.putExtra("id", item.id)
                    startActivity(intent)
                    dialog.dismiss()

                }

            }

            val adapter =
                BottomSheetTaggedPeopleAdapter(
                    requireContext(),
                    influencerInfoList,
                    influencerListener,
                    influencerIds!!
                )
            adapter.viewModel = pebbleViewModel
            adapter.viewLifeCycleOwner = this
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()

            dialog.setOnCancelListener { checkIfInfluencerFollowed();simplePlayer?.play() }

            dialog.show()
        } catch (e: Exception) {

        }
    }


    /**
     * Toggles a tagged product in the wish list. Removal waits for the server, then shows the
     * black outline. Adding shows the red heart at once and stores the entry after success, with
     * the creator's store as the source. The map is returned before either response arrives, but
     * it is the same object the callbacks change later. When logged out, nothing happens.
     */
    override fun onWishListClicked(
        imageView: ImageView,
        wishListMap: HashMap<String, GetWishListV2Response.Payload>,
        catalog: CatalogInfo
    ): HashMap<String, GetWishListV2Response.Payload> {
        if (token != null && userId != null) {
            if (wishListMap.containsKey(catalog.id)) {


                val request = AddToWishListRequest(catalog.id!!, userId!!)
                val liveData = pebbleViewModel?.deleteFromWishList(token!!, request)

                // Observed with the fragment itself as owner rather than viewLifecycleOwner.
                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        try {
                            wishListMap.remove(catalog.id)
                            imageView.setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_heart_border
                                )
                            )
                            imageView.drawable.setTint(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.black
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_heart_filled
                    )
                )
                imageView.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.red))
                val request = AddToWishListRequestV2(
                    userId!!, AddToWishListRequestV2.WishListCatalog(
                        catalog.id!!, AddToWishListRequestV2.Source(
                            pebble?.influencer_ids?.get(0)!!,
                            "creator_store"
                        )
                    )
                )
                val liveData = pebbleViewModel?.addToWishListV2(token!!, request)
                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_heart_filled
                            )
                        )
                        imageView.drawable.setTint(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        Log.d("Wishlisted", "Ho gya")
                        try {
                            wishListMap[catalog.id] =
                                GetWishListV2Response.Payload(
                                    catalog.id,
                                    GetWishListV2Response.Source(
                                        pebble?.influencer_ids?.get(0)!!, "creator_store", ""
                                    )

                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Log.d("Wishlisted", "nhi hua")
                    }
                })

            }
        }
        return wishListMap
    }

    /**
     * The same toggle for the product sheet, with three differences. Membership is tested in the
     * fragment's wishList, which must already be loaded. Removal tints the icon gray. The source
     * id is the creator_id stored by getCreatorDetails, which !! requires to be present.
     */
    override fun onWishListClicked(
        imageView: ImageView,
        wishListMap: HashMap<String, GetWishListV2Response.Payload>,
        catalog: GetCatalogInfoByIdResponse.Payload
    ): HashMap<String, GetWishListV2Response.Payload> {


        if (token != null && userId != null) {
            if (this.wishList!!.containsKey(catalog.id)) {
                val request = AddToWishListRequest(catalog.id!!, userId!!)
                val liveData = pebbleViewModel?.deleteFromWishList(token!!, request)

                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        try {
                            wishListMap.remove(catalog.id)
                            imageView.setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_heart_border
                                )
                            )
                            imageView.drawable.setTint(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.gray
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_heart_filled
                    )
                )
                imageView.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.red))

                // Stored as journey data by getCreatorDetails; if that response never arrived, !!
                // throws here.
                val influencerId =
                    sharedPreference.getJourneyData(requireContext(), "creator_id")!!

                val request = AddToWishListRequestV2(
                    userId!!, AddToWishListRequestV2.WishListCatalog(
                        catalog.id, AddToWishListRequestV2.Source(
                            influencerId,
                            "creator_store"
                        )
                    )
                )
                val liveData = pebbleViewModel?.addToWishListV2(token!!, request)
                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_heart_filled
                            )
                        )
                        imageView.drawable.setTint(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        try {
                            wishListMap[catalog.id] = GetWishListV2Response.Payload(
                                catalog.id,
                                GetWishListV2Response.Source(
                                    influencerId, "creator_store", ""
                                )

                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
        return wishListMap
    }


    /**
     * Builds a new payment sheet for this product and variant unless one is already in use.
     * initPaymentDetailBottomSheet sets dialogOpened.
     */
    override fun onBuyNowClicked(catalog: GetCatalogInfoByIdResponse.Payload, variantId: String) {
        if (!dialogOpened) {
            initPaymentDetailBottomSheet(catalog, variantId)
            paymentDialog?.show()
        }
    }

    /**
     * Guarded by pdpOpened, which the sheet's dismiss listener clears.
     */
    override fun openPDPBottomSheet(payload: GetCatalogInfoByIdResponse.Payload) {
        if (!pdpOpened) {
            pdpOpened = true
            displayPdpBottomsheet(payload)

        }
    }

    /**
     * Builds the product sheet. Reviews, size chart, wish list, variants, add to cart, buy now,
     * brand follow state, brand name and store policies are each filled by their own LiveData
     * response as it arrives. It also starts the payments SDK, so a buy now from this sheet can
     * later call process. The sheet opens fully expanded and clears pdpOpened on dismiss.
     */
    @SuppressLint("SetTextI18n")
    private fun displayPdpBottomsheet(payload: GetCatalogInfoByIdResponse.Payload) {
        val viewModel = ViewModelProvider(this)[ProductDetailsViewModel::class.java]
        // Source id sent with add-to-cart requests made from this sheet
        val pebbleId = pebble?.id
        val dialogPdpBottomSheetBinding = DialogPdpBottomSheetBinding.inflate(layoutInflater)
        pdpDialog = BottomSheetDialog(requireContext(), R.style.PdpDialogTheme).apply {
            setContentView(dialogPdpBottomSheetBinding.root)
        }
        // Runs for every product sheet, on the hyperInstance made in onViewCreated.
        initiatePaymentsSDK()
        // Points followTv at this sheet's brand label; followedInfluencer and the follow handlers
        // below update it.
        followTv = dialogPdpBottomSheetBinding.tvFollowBrand
        dialogPdpBottomSheetBinding.tvShowFullDesc.setOnClickListener {
            dialogPdpBottomSheetBinding.tvDescription.apply {
                // Raises the description to ten lines and hides the link for good.
                maxLines = 10
            }.run {
                dialogPdpBottomSheetBinding.tvShowFullDesc.visibility = View.GONE
            }
        }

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

        val reviewAdapter = ProductReviewAdapter(
            requireContext(),
            ArrayList(),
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
        dialogPdpBottomSheetBinding.layoutReviews.layoutRecyclerview.rvReviewsDetails.adapter =
            reviewAdapter

        // A missing token is sent as an empty string. Reviews are appended to the adapter; a
        // failed or empty response hides the whole reviews block and its top line.
        viewModel.getCatalogReviews(sharedPreference.getToken(requireContext()) ?: "", payload.id).observe(viewLifecycleOwner) { response ->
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


        dialogPdpBottomSheetBinding.tvSizeChart.setOnClickListener {
            try {
                // A product without size_profile makes the link do nothing. The chart sheet needs
                // the context to be an AppCompatActivity; the catch swallows a failed cast.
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

        // The heart starts filled only for a product already in wishList; a null wishList shows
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
            // With wishList not yet loaded the tap does nothing. Otherwise the returned map
            // replaces wishList and the tagged product list is redrawn so its hearts match.
            wishList?.let {
                wishList = onWishListClicked(dialogPdpBottomSheetBinding.ivWishlist, it, payload)
                pebbleTaggedProductAdapter?.notifyDataSetChanged()
            }
        }

        dialogPdpBottomSheetBinding.tvDescription.text = payload.description

        dialogPdpBottomSheetBinding.tvAdSubheading1.text = payload.name

        dialogPdpBottomSheetBinding.tvAdHeading.apply {
            text = payload.brand_info.name
        }

        // The selection is read later through selectedVariant, where -1 means none. The listener
        // is empty because nothing else reacts to a pick.
        val pdpBtmSheetVariantAdapter = VariantAdapter(requireContext(), ArrayList(), object :
            VariantAdapter.OnVariantSelectedListener {
            override fun onVariantSelect(variant: GetCatalogInfoByIdResponse.Variant) {
            }
        })
        dialogPdpBottomSheetBinding.rvPdpVariants.adapter = pdpBtmSheetVariantAdapter
        pdpBtmSheetVariantAdapter.dataSet.addAll(payload.variants)
        pdpBtmSheetVariantAdapter.notifyDataSetChanged()

        dialogPdpBottomSheetBinding.btnAtc.setOnClickListener {
            // Adds one unit of the selected variant to the cart, with this pebble as the source.
            // Without a pebble id the tap is ignored, and a logged-out user gets the login sheet.
            // On failure the response's error text is shown in a toast.
            if (pdpBtmSheetVariantAdapter.selectedVariant != -1) {
                if (pebbleId == null) return@setOnClickListener
                if (sharedPreference.getToken(requireContext()) == null) {
                    displayLoginBottomSheet()
                    return@setOnClickListener
                }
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

        dialogPdpBottomSheetBinding.btnBuyNow.setOnClickListener {
            if (pdpBtmSheetVariantAdapter.selectedVariant != -1) {
                if (sharedPreference.getToken(requireContext()) != null) {
                    // The variant id comes from payload.variants, the same list the adapter was
                    // filled from, so the selected index lines up.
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

        // Uses the token field from onViewCreated, not a fresh read. The first brand in the
        // response sets the label: orange "Following" or gray "Follow".
        viewModel.getBrandBasic(token, GetInfluencerBasicRequest(listOf(payload.brand_id))).observe(viewLifecycleOwner) {
            if (it.success && it.payload != null) {
                if (it.payload[0].is_followed_by_user) {
                    followTv?.text = "Following"
                    followTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.orange))
                } else {
                    followTv?.text = "Follow"
                    followTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                }
            }
        }

        // As with the creator follow, the label text is the state. A fresh token and the stored
        // user id are both needed; without either, the tap does nothing.
        dialogPdpBottomSheetBinding.tvFollowBrand.setOnClickListener {
            val id = sharedPreference.getData(requireContext(), "id")
            val token = sharedPreference.getToken(requireContext())
            if (token != null) {
                if (id != null) {
                    if (followTv?.text == "Follow") {
                        viewModel.followBrand(
                            token,
                            PostFollowRequest(id, payload.brand_id)
                        ).observe(viewLifecycleOwner) {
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

        // A second request for the same brand, used only for its name.
        viewModel.getBrandBasic(token, GetInfluencerBasicRequest(listOf(payload.brand_id))).observe(viewLifecycleOwner) {
            if (it.success) {
                dialogPdpBottomSheetBinding.tvBrandName.text = it.payload?.get(0)?.name
            }
        }

        val returnPolicyAdapter = RRCPoliciesAdapter(ArrayList(), requireContext())
        val refundPolicyAdapter = RRCPoliciesAdapter(ArrayList(), requireContext())
        val cancellationPolicyAdapter = RRCPoliciesAdapter(ArrayList(), requireContext())
        val shippingPolicyAdapter = RRCPoliciesAdapter(ArrayList(), requireContext())

        // Fills four policy lists by policy name. A failed response, a missing payload or missing
        // policies hides all four lists. Shipping becomes one "Delivery" line built from the ETA
        // entries, followed by every other shipping entry.
        ViewModelProvider(this)[InfluencerBrandViewModel::class.java].getBrandInfoResponse(payload.brand_id, token)
            .observe(viewLifecycleOwner) { brandInfoResponse ->
                if (brandInfoResponse.success) {
                    if (brandInfoResponse.payload != null) {
                        if (brandInfoResponse.payload.policies != null) {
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
                                        // Example: ETAMin 3 and ETAMax 7 give "Delivery between 3
                                        // to 7 days", and ETAMax 7 alone gives "Delivery between 7
                                        // days". The text depends on ETAMin coming before ETAMax
                                        // in the list.
                                        var deliveryText = "Delivery between "
                                        dat.value.forEach { subPolicy ->
                                            if (subPolicy.name == "ETAMin" || subPolicy.name == "ETA Min") {
                                                deliveryText += "${subPolicy.value} to "
                                            } else if (subPolicy.name == "ETAMax" || subPolicy.name == "ETA Max") {
                                                deliveryText += "${subPolicy.value} days"
                                            }
                                        }
                                        // Without any ETA entry the text is unchanged, so no
                                        // Delivery line is added.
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
                                        // Lists every shipping entry except the four ETA spellings
                                        // after the Delivery line.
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

        // The adapters are attached before any response arrives; notifyDataSetChanged refreshes
        // them later.
        dialogPdpBottomSheetBinding.returnPolicyRb.adapter = returnPolicyAdapter
        dialogPdpBottomSheetBinding.refundPolicyRb.adapter = refundPolicyAdapter
        dialogPdpBottomSheetBinding.cancellationPolicyRb.adapter = cancellationPolicyAdapter
        dialogPdpBottomSheetBinding.shippingPolicyRb.adapter = shippingPolicyAdapter

        pdpDialog?.apply {
            setOnShowListener(pdpDialogListener)
            setOnDismissListener(pdpDialogDismissListener)
        }

        pdpDialog?.show()
        pdpOpened = true
    }

    // Highlights the dot at the given position and resets all other dots.
    fun setCurrentIndicator(position: Int, productViewPagerIndicator: LinearLayout?) {
        // Every child must be an ImageView or the cast throws. A position outside 0 until
        // childCount leaves every dot at the default.
        val childCount = productViewPagerIndicator!!.childCount
        for (i in 0 until childCount) {
            val view = productViewPagerIndicator.getChildAt(i) as ImageView
            if (i == position) {
                view.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selected_dot))
            } else {
                view.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.default_dot))
            }
        }
    }

    /**
     * Only colours the checkout button. It is orange when a non-COD method is picked, or for COD
     * when the brand supports it and the address passed the risk check, and gray otherwise.
     * Clickability is handled elsewhere.
     */
    private fun changeButtonColor() {
        if (paymentMethod == "cod") {
            if (codAvailable) {
                if (codEligible) {
                    checkoutBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.orange)
                } else {
                    checkoutBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.gray)
                }
            } else {
                checkoutBtn.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.gray)
            }
        } else {
            checkoutBtn.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.orange)
        }
    }

    /**
     * Asks the server whether COD is allowed for the loaded address and eligibilityItems. It runs
     * only with an address, a brand that accepts COD and an address id. Any response re-enables
     * the checkout button.
     */
    private fun checkEligibility() {
        val viewModel = ViewModelProvider(this)[ExpressCheckoutViewModel::class.java]
        Log.d("Body", "${codAvailable}")
        if (address != null && codAvailable) {
            if (addId != null) {
                // userId, phoneNo and token are forced with !!, so all three must be set by now.
                val body = ExpressCheckoutEligibilityBody(
                    userId!!,
                    ExpressCheckoutEligibilityBody.Address(
                        addId!!,
                        addressName,
                        ExpressCheckoutEligibilityBody.PhoneNo(
                            "+91",
                            phoneNo!!
                        ),
                        line1,
                        district,
                        city,
                        ExpressCheckoutEligibilityBody.State(stateIso, stateName),
                        postalCode,
                        plainAddress
                    ),
                    eligibilityItems
                )
                Log.d("Body", "$body")
                viewModel.checkEligibility(token!!, body).observe(viewLifecycleOwner) { response ->
                    checkoutBtn.isClickable = true
                    // Only 200 and 201 pass. A null payload matches neither, so it also makes COD
                    // ineligible.
                    if (!(response.payload?.status_code == 200 || response.payload?.status_code == 201)) {
                        codEligible = false
                        changeButtonColor()
                        Log.d("Response", "API not working")
                        return@observe
                    }
                    Log.d("Response", "$response")
                    if (response.success) {
                        // "High Risk" blocks COD, any other flag allows it, and a missing flag
                        // counts as eligible. request_id is stored in every case for the COD
                        // order.
                        if (response.payload!!.data?.risk_flag != null) {
                            response.payload!!.data!!.request_id?.let { requestId = it }
                            if (response.payload!!.data!!.risk_flag == "High Risk") {
                                codEligible = false
                                changeButtonColor()
                            } else {
                                codEligible = true
                                changeButtonColor()
                            }
                        } else {
                            codEligible = true
                            changeButtonColor()
                        }
                        response.payload!!.data?.request_id?.let { requestId = it }

                    } else {
                        codEligible = false
                        changeButtonColor()
                    }
                }

            }
        }
    }

    /**
     * Loads the saved address JSON from preferences into the address fields and the sheet's
     * address text, but only while addressEdited is true. addressTv must be bound, so callers run
     * it only after a payment sheet exists.
     */
    private fun getAddress() {
        if (addressEdited) {
            if (sharedPreference.getData(requireContext(), "savedAddress") != null) {
                val gson = Gson()
                // A JSON null parses to null, which takes the else branch and treats COD as
                // allowed.
                address = gson.fromJson(
                    sharedPreference.getData(requireContext(), "savedAddress"),
                    GetAddressResponse.Payload::class.java
                )
                if (address != null) {
                    Log.d("Address", "$address")
                    addressName = address?.display_name.toString()
                    plainAddress = address?.plain_address.toString()
                    addressTv.text = address?.plain_address
                    phoneNo = address?.contact_number?.number
                    addId = address?.id
                    city = address?.city.toString()
                    line1 = address?.line1.toString()
                    line2 = address?.line2
                    district = address?.district.toString()
                    postalCode = address?.postal_code.toString()
                    stateIso = address?.state?.iso_code
                    stateName = address?.state?.name.toString()

                } else {
                    codEligible = true
                    Log.d("Address", "No address")
                }
            }
        }
    }

    /**
     * Builds the HyperServices initiate request: a random UUID requestId, the hyperapi service and
     * an inner payload with the action, merchant and client ids, customerId and the production
     * environment. With a null userId, org.json's put removes the customerId key instead of
     * storing null.
     */
    private fun createInitiatePayload(): JSONObject {
        val initiatePayload =
            JSONObject()  // This contains clientId amongst other important parameters
        val payload = JSONObject()
        try {
            payload.put("action", "initiate")
            payload.put("merchantId", "YOUR_MERCHANT_ID")
            payload.put("clientId", "YOUR_CLIENT_ID")
            payload.put("customerId", userId)
            payload.put(
                "environment",
                "production"
            )

            initiatePayload.put("requestId", "" + UUID.randomUUID())
            initiatePayload.put("service", "in.juspay.hyperapi")
            initiatePayload.put("payload", payload)

            Log.d("initiatePayload", payload.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return initiatePayload
    }

    /**
     * Initiates the SDK and handles its process results. Status "CHARGED" opens the success screen
     * and any other status the failure screen. initiate_result is read but not acted on, and a
     * process result without a payload opens nothing.
     */
    private fun initiatePaymentsSDK() {
        hyperInstance.initiate(
            createInitiatePayload(),
            object : HyperPaymentsCallbackAdapter() {
                override fun onEvent(`data`: JSONObject, handler: JuspayResponseHandler) {
                    try {
                        val event: String = `data`.getString("event")
                        if (event == "initiate_result") {
                            `data`.optJSONObject("payload")
                        } else if (event == "process_result") {
                            val innerPayload: JSONObject? = `data`.optJSONObject("payload")
                            if (innerPayload != null) {
                                if (innerPayload.get("status") == "CHARGED") {
                                    val intent =
                                        Intent(
                                            context,
                                            PaymentSuccessfullActivity::class.java
                                        )
                                    startActivity(intent)
                                } else {
                                    val intent =
                                        Intent(
                                            context,
                                            PaymentFailedActivity::class.java
                                        )
                                    startActivity(intent)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("JuspayError", e.message!!)
                    }
                }
            }
        )
    }

    /**
     * Hands a transaction payload to the SDK, then closes the product, tagged-product and payment
     * sheets and restores the button. The outcome arrives later through initiatePaymentsSDK's
     * callback.
     */
    private fun startPayments(sdk_payload: JSONObject) {
        Log.d("sdk_payload", sdk_payload.toString())
        this.hyperInstance.process(sdk_payload)
        pdpDialog?.dismiss()

        dialog?.dismiss()
        paymentDialog?.dismiss()
        dialogOpened = false
        LoadingButton.hideProgress(checkoutBtn, "Checkout")

    }
    /**
     * Builds the payment sheet for one unit of one variant: the price after the product discount,
     * user details, address, payment method and coupon rows, and the checkout button. It rebuilds
     * the three item lists, loads the address, runs the COD check and connects each row to its
     * screen. The sheet's lateinit views are assigned here, so every later use of them depends on
     * this having run.
     */
    private fun initPaymentDetailBottomSheet(payload: GetCatalogInfoByIdResponse.Payload, variantId: String) {
        try{
                codAvailable = payload.cod_available
                val view: View = LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_payment, null)
                paymentDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
                paymentDialog?.setContentView(view)
                val paymentIntentLayout = view.findViewById<ConstraintLayout>(R.id.payment_method_layout)
                val addressLayout = view.findViewById<LinearLayout>(R.id.delivery_layout)
                val userInfoLayout = view.findViewById<LinearLayout>(R.id.user_info_layout)
                changeCardTv = view.findViewById<TextView>(R.id.change_card_tv)
                addressTv = view.findViewById<TextView>(R.id.delivery_address_tv)
                paymentMethodTv = view.findViewById<TextView>(R.id.payment_method_tv)
                paymentMethodIv = view.findViewById<ImageView>(R.id.payment_method_iv)
                paymentAddressTv = view.findViewById<TextView>(R.id.payment_address_tv)
                userNameTv = view.findViewById<TextView>(R.id.user_name_tv)
                userInfoTv = view.findViewById<TextView>(R.id.userinfo_tv)
                grandTotalTv = view.findViewById<TextView>(R.id.grand_total_tv)
                appliedCouponTv = view.findViewById<TextView>(R.id.appliedCouponCodeTv)
                appliedCouponIcon = view.findViewById<ImageView>(R.id.coupon_access)
                checkoutBtn = view.findViewById<Button>(R.id.pay_now_tv)
                val editAddressButton = view.findViewById<ImageButton>(R.id.edit_address_btn)
                val editUserDetailButton = view.findViewById<ImageButton>(R.id.edit_user_detail_btn)
                val applyCoupons = view.findViewById<LinearLayout>(R.id.apply_coupon_layout)
                applyCoupons?.visibility = View.VISIBLE
                dialogOpened = true
                var discount = 0
                // flat_off takes off its value. percent_off takes value percent of the retail
                // price, capped at max_value. Any other type gives 0. Example: a retail price of
                // 1000 at 20% gives 200, or 150 when max_value is 150, leaving 850.
                discount = if (payload.discount_info != null) {
                    if (payload.discount_info!!.type == "flat_off") {
                        payload.discount_info!!.value
                    } else if (payload.discount_info!!.type == "percent_off") {
                        // toInt truncates: 15% of 999 is 149.85, which becomes 149.
                        val percentDiscount =
                            (payload.discount_info!!.value / 100.0 * payload.retail_price.value).toInt()
                        if(percentDiscount>payload.discount_info!!.max_value){
                            payload.discount_info!!.max_value
                        }else
                            percentDiscount
                    } else
                        0
                } else 0
                val mrp = payload.retail_price.value
                val finalAmount = payload.retail_price.value - discount
                val brandId = payload.brand_info.id
                grandTotalTv.text = resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(finalAmount)
                val sharedPref =
                    requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                if (sharedPref.getString("full_name", null) != null) {
                    userNameTv?.text = sharedPref.getString("full_name", null)
                }
                var userInfo = ""
                if (sharedPref.getString("email", null) != null) {
                    // The email line and the phone are shown only when each is present in the auth
                    // preferences.
                    userInfo = "${sharedPref.getString("email", "")}\n"
                }
                if (sharedPref.getString("phone_no", null) != null) {
                    userInfo += sharedPref.getString("phone_no", "")
                }
                // email and contact become the text "null" when missing; the checkout validation
                // reads them later.
                email = sharedPreference.getData(requireContext(), "email").toString()
                contact = sharedPreference.getData(requireContext(), "phone_no").toString()
                userInfoTv?.text = userInfo
                // Opening the method picker with no address loaded treats COD as eligible. The
                // picker receives both COD flags and the brand name.
                changeCardTv?.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), PaymentMethodsActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    intent.putExtra("codAvailable", codAvailable)
                    intent.putExtra("brandName", payload.brand_info.name)
                    Log.d("COD_available_exp", codAvailable.toString())
                    Log.d("COD_available_lorsalix", codEligible.toString())
                    paymentMethodResultLauncher.launch(intent)
                }
                // Does the same as the change link: the whole method row opens the picker.
                paymentIntentLayout?.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), PaymentMethodsActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    intent.putExtra("codAvailable", codAvailable)
                    intent.putExtra("brandName", payload.brand_info.name)
                    Log.d("COD_available_exp", codAvailable.toString())
                    Log.d("COD_available_lorsalix", codEligible.toString())
                    paymentMethodResultLauncher.launch(intent)
                }

                editUserDetailButton.setOnClickListener {
                    val intent = Intent(requireContext(), ProfileDetailsActivity::class.java)
                    startActivity(intent)
                    // Once the profile screen has been opened, the next COD checkout stops at a
                    // snackbar instead of placing the order.
                    detailEdited = true
                }
                // Opens the address screen; its result arrives in addressResultListener. With no
                // address loaded, COD is treated as eligible. The address row below does the same.
                editAddressButton.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), DeliveryAddressActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    addressResultListener.launch(intent)
                }
                addressLayout?.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), DeliveryAddressActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    addressResultListener.launch(intent)
                }
                // Cleared first so each new sheet holds only this product. Each list gets one unit
                // of the variant.
                eligibilityItems.clear(); codCheckoutItems.clear(); couponItems.clear()
                eligibilityItems.add(ExpressCheckoutEligibilityBody.Item(payload.id, variantId, 1))
                codCheckoutItems.add(ExpressCODCheckoutBody.Item(payload.id, variantId, 1))
                couponItems.add(SelectedCouponDetailBody.Items(payload.id, variantId, 1))

                // setOnClickListener further down makes the view clickable again, so this false
                // does not last past this method.
                checkoutBtn.isClickable = false
                // A non-COD method picked earlier keeps an orange button on a new sheet. COD waits
                // for changeButtonColor.
                if (paymentMethod != "cod" && paymentMethod != "null") {
                    val orangeColor = ContextCompat.getColorStateList(requireContext(),R.color.orange)
                    checkoutBtn.backgroundTintList = orangeColor
                }

                getAddress()

                checkEligibility()

                // Replaced by the cancel listener set further down, because a dialog keeps only
                // one.
                paymentDialog?.setOnCancelListener {
                    if(dialogOpened){
                        dialogOpened = false
                    }
                }
                // Checks run in this order. A COD order after the profile screen stops with a
                // snackbar and closes every sheet. COD goes straight to the five-argument
                // overload. Every other method except lorsalix, the unpicked "null" included,
                // first needs an address id and then goes there too, where "null" is refused with
                // a toast. lorsalix opens the LorsaLix method picker.
                checkoutBtn.setOnClickListener {
                    // Progress shows for any picked method except lorsalix. In the unpicked "null"
                    // case the button does nothing.
                    if(paymentMethod != "lorsalix" && paymentMethod != "null")
                            LoadingButton.showProgress(checkoutBtn, "Checkout")
                    // Clearing detailEdited here lets the next tap place the order.
                    if (paymentMethod == "cod" && detailEdited) {
                        LoadingButton.showProgress(checkoutBtn, "Checkout")
                        val snackBar =
                            Snackbar.make(view, detailEditedString, Snackbar.LENGTH_LONG)
                        snackBar.show()
                        detailEdited = false
                        pdpDialog?.dismiss()
                        LoadingButton.hideProgress(checkoutBtn,"Checkout")
                        dialog!!.dismiss()
                        paymentDialog!!.dismiss()
                        dialogOpened = false
                    } else if (paymentMethod == "cod") {
                        LoadingButton.showProgress(checkoutBtn, "Checkout")
                        val address_id =
                            sharedPref.getString(Constants.currentAddressString, "").toString()
                        initPaymentDetailBottomSheet(payload, variantId, view, finalAmount, it)
                    } else if (paymentMethod != "lorsalix") {
                        LoadingButton.showProgress(checkoutBtn, "Checkout")
                        var address_id: String
                        if (address != null) {
                            address_id = address!!.id
                        } else {
                            address_id =
                                sharedPref.getString(Constants.currentAddressString, "NA").toString()
                        }
                        // "NA" is the fallback when there is neither a loaded address nor a stored
                        // current address id.
                        if (address_id == "NA") {
                            val snackBar = Snackbar.make(
                                view,
                                enterAddressToProceedString,
                                Snackbar.LENGTH_LONG
                            )
                            snackBar.show()
                            LoadingButton.hideProgress(checkoutBtn,"Proceed to Pay")
                        } else {
                            val cart_id = sharedPref.getString(Constants.currentCartString, "").toString()
                            initPaymentDetailBottomSheet(payload, variantId, view, finalAmount, it)
                        }
                    } else if (paymentMethod == "lorsalix") {
                        // disable button
                            checkoutBtn.isClickable = false
                            checkoutBtn.backgroundTintList = ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.orange
                            )
                        // LorsaLix needs a loaded address. It is offered COD and cards, and the
                        // result arrives through the LorsaLixPaymentListner callbacks.
                        if (address != null) {
                            val paymentMethods = arrayOf("cod", "cards")

                            LorsaLix.getInstance().launchPaymentSelection(
                                paymentMethods
                            )
                            LorsaLix.getInstance().setCheckoutName("Pebble")
                        } else {
                            val snackBar = Snackbar.make(
                                view,
                                enterAddressToProceedString,
                                Snackbar.LENGTH_LONG
                            )
                            snackBar.show()
                            LoadingButton.hideProgress(checkoutBtn,"Proceed to Pay")
                        }
                    }
                }
                // Coupons are offered against finalAmount, the price after the product discount,
                // for this product's brand.
                applyCoupons?.setOnClickListener {
                    openCouponSheet(
                        this,
                        finalAmount,
                        brandId,
                        it
                    )
                }
                paymentDialog?.setOnCancelListener {
                    if(dialogOpened){
                        dialogOpened = false
                    }
                    // As after a failed order, so the next sheet does not resend this product.
                    eligibilityItems.clear(); codCheckoutItems.clear(); couponItems.clear()
                }
                // Opens the sheet fully expanded by finding the Material bottom sheet container.
                paymentDialog?.setOnShowListener {
                    val bottomSheet =
                        paymentDialog!!.findViewById<View>(com.drarorix.store.R.id.design_bottom_sheet) as FrameLayout?
                    BottomSheetBehavior.from(bottomSheet!!).state =
                            BottomSheetBehavior.STATE_EXPANDED
                }
        }catch (e:Exception){
           e.printStackTrace()
        }
    }

    // Validates the selected address, payment method and user details, then starts
    // either a COD or an express checkout request.
    private fun initPaymentDetailBottomSheet(
        payload: GetCatalogInfoByIdResponse.Payload,
        variantId: String,
        view: View,
        pos: Int,
        option: View,
    ) {
        // Handle the checkout button click
        LoadingButton.showProgress(checkoutBtn, "Checkout")
        // pos receives finalAmount from the caller and is passed on as the grand total to
        // onExpressCheckoutResult. The button stays unclickable while the checks run.
        checkoutBtn.isClickable = false

        // Validate the user, payment method, and required parameters
        if (userId != null) {
            // "null" here is the text for no method picked, as stored in paymentMethod.
            if (paymentMethod != "null") {
                if (addId != null && addId != "null") {
                    // Example: an address named "Home" lowercases to "home" and is sent back to
                    // the address screen with a receiver-name toast. Any other name passes.
                    if (addressName.lowercase(Locale.getDefault()) != "home" && addressName.lowercase(Locale.getDefault()) != "work" && addressName != "null") {
                        if (phoneNo != null && district != null && line1 != null && city != null) {
                            if (stateIso != null && stateName != null) {
                                if (email != "null" && email.isNotEmpty()) {
                                    // An empty name on the sheet means the profile lacks it. The
                                    // profile screen opens, and detailEdited makes onResume reload
                                    // the details.
                                    if (userNameTv?.text?.length == 0) {
                                        startActivity(Intent(requireContext(), ProfileDetailsActivity::class.java))
                                        detailEdited = true
                                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                        checkoutBtn.isClickable = true
                                    } else {
                                        if (contact != "null") {
                                            // expressCheckoutItems is a field and is appended to,
                                            // not replaced, on each call that reaches this point.
                                            // Each item has quantity 1. Its source is the pebble's
                                            // first influencer id, or null when the pebble or its
                                            // influencer_ids is null.
                                            expressCheckoutItems.add(
                                                ExpressCheckoutRequest.Item(
                                                    payload.id,
                                                    1,
                                                    variantId,
                                                    pebble?.influencer_ids?.get(0)?.let { AddToCartRequestBody.Source(it, "express_checkout") }
                                                )
                                            )

                                            // Only cod has its own branch. Every other method,
                                            // Simpl and net banking included, goes through express
                                            // checkout.
                                            if (addId != null && userId != null && payload.id != null) {
                                                when (paymentMethod) {
                                                    "cod" -> {
                                                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                                        val viewModel =
                                                            ViewModelProvider(this).get(
                                                                ExpressCheckoutViewModel::class.java
                                                            )

                                                        // codAvailable comes from the product and
                                                        // codEligible from checkEligibility; both must hold.
                                                        // The toast below says which one failed, checking
                                                        // availability first.
                                                        if (codEligible && codAvailable) {
                                                            // The COD body always sets useWallet to true, uses
                                                            // the pebble id as the reference, and sends
                                                            // codCheckoutItems rather than expressCheckoutItems.
                                                            // The !! on pebble?.id throws if no pebble is set.
                                                            val header = ExpressCODCheckoutBody(
                                                                coupon = appliedCouponCode,
                                                                is_cod = true,
                                                                request_id = requestId,
                                                                user_id = userId!!,
                                                                source = "pebble",
                                                                source_id = pebble?.id!!,
                                                                address = ExpressCODCheckoutBody.Address(
                                                                    id = addId!!,
                                                                    display_name = addressName,
                                                                    phone_no = ExpressCODCheckoutBody.PhoneNo(
                                                                        prefix = "+91",
                                                                        number = phoneNo!!
                                                                    ),
                                                                    line1 = line1,
                                                                    district = district,
                                                                    city =  city,
                                                                    state = ExpressCODCheckoutBody.State(
                                                                        name = stateIso!!
                                                                    ),
                                                                    postal_code = postalCode,
                                                                    plain_address = plainAddress
                                                                ),
                                                                items = codCheckoutItems
                                                            )
                                                            Log.d("Checkout", header.toString())

                                                            // Both outcomes go to onCodCheckoutResult; only the
                                                            // toast text differs.
                                                            viewModel.codCheckout(token!!, header).observe(viewLifecycleOwner, Observer { codCheckoutResponse ->
                                                                if (codCheckoutResponse.success) {
                                                                    Toast.makeText(activity, "Success! Order in processing", Toast.LENGTH_SHORT).show()
                                                                    onCodCheckoutResult(this, codCheckoutResponse)
                                                                } else {
                                                                    Toast.makeText(activity, "Order Failed", Toast.LENGTH_SHORT).show()
                                                                    onCodCheckoutResult(this, codCheckoutResponse)

                                                                }
                                                            })
                                                        } else {
                                                            LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                                            checkoutBtn.isClickable = true
                                                            if (!codAvailable) {
                                                                Toast.makeText(requireContext(), "Sorry! " +
                                                                        "Cash on delivery is not supported by ${payload.brand_info.name}." +
                                                                        " Please, use the other payment methods", Toast.LENGTH_SHORT).show()

                                                            } else if (!codEligible) {
                                                                Toast.makeText(requireContext(), "Cash on Delivery is not available due to high Return to Origin/" +
                                                                        "Cancellation of Orders. Please, use the other payment methods.", Toast.LENGTH_SHORT).show()
                                                            }
                                                        }
                                                    }
                                                    else -> {
                                                        val viewModel =
                                                            ViewModelProvider(this).get(
                                                                ExpressCheckoutViewModel::class.java
                                                            )
                                                        // plain_address here is the sheet's address text,
                                                        // not the plainAddress field used by the COD and
                                                        // Simpl requests.
                                                        viewModel.expressCheckout(
                                                            token!!, ExpressCheckoutRequest(
                                                                address = ExpressCheckoutRequest.Address(
                                                                    city = city,
                                                                    display_name = addressName,
                                                                    district = district,
                                                                    id = addId!!,
                                                                    line1 = line1,
                                                                    line2 = line2,
                                                                    phone_no = ExpressCheckoutRequest.PhoneNo(
                                                                        number = phoneNo!!,
                                                                        prefix = "+91"
                                                                    ),
                                                                    plain_address = addressTv.text.toString(),
                                                                    postal_code = postalCode,
                                                                    state = ExpressCheckoutRequest.State(
                                                                        iso_code = stateIso!!,
                                                                        name = stateName
                                                                    )
                                                                ),
                                                                items = expressCheckoutItems,
                                                                user_id = userId!!,
                                                                coupon = appliedCouponCode
                                                            )
                                                        ).observe(viewLifecycleOwner, Observer {
                                                            // A failed response restores the button and
                                                            // shows an error; a placed order goes on to pay.
                                                            if (!it.success) {
                                                                checkoutBtn.isClickable = true
                                                                LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                                                expressCheckoutItems.clear()
                                                                Toast.makeText(
                                                                    requireContext(),
                                                                    "Error! Un-able to place order",
                                                                    Toast.LENGTH_SHORT
                                                                )
                                                                    .show()
                                                            } else {
                                                                onExpressCheckoutResult(this, view, pos, viewModel, it)
                                                            }
                                                        })
                                                    }
                                                }
                                            }
                                        } else {
                                            startActivity(
                                                Intent(
                                                    requireContext(),
                                                    ProfileDetailsActivity::class.java
                                                )
                                            )
                                            detailEdited = true
                                            LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                            checkoutBtn.isClickable = true
                                        }
                                    }
                                } else {
                                    startActivity(
                                        Intent(
                                            requireContext(), ProfileDetailsActivity::class.java
                                        )
                                    )
                                    detailEdited = true
                                    LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                    checkoutBtn.isClickable = true
                                }
                            } else {
                                LoadingButton.hideProgress(checkoutBtn, "Checkout")
                            }
                        } else {
                            LoadingButton.hideProgress(checkoutBtn, "Checkout")
                        }
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Please add a receiver name in the shipping address",
                            Toast.LENGTH_SHORT
                        ).show()
                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                        // Sends the address id back to the address screen so the entry can be
                        // edited. Its result updates the fields through addressResultListener.
                        val intent = Intent(requireContext(), DeliveryAddressActivity::class.java)
                        addId?.let {
                            intent.putExtra("address_id", it)
                        }
                        checkoutBtn.isClickable = true
                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                        // Launch the activity for result when selecting an address
                        addressResultListener.launch(intent)
                    }
                } else {
                    // Reached when addId is null or the text "null".
                    Toast.makeText(requireContext(), "Please select a valid address", Toast.LENGTH_LONG)
                        .show()
                    LoadingButton.hideProgress(checkoutBtn, "Checkout")
                    checkoutBtn.isClickable = true
                    LoadingButton.hideProgress(checkoutBtn, "Checkout")
                }
            } else {
                Toast.makeText(requireContext(), "Please select a payment method", Toast.LENGTH_LONG)
                    .show()
                LoadingButton.hideProgress(checkoutBtn, "Checkout")
                checkoutBtn.isClickable = true
                LoadingButton.hideProgress(checkoutBtn, "Checkout")
            }
        } else {
            LoadingButton.hideProgress(checkoutBtn, "Checkout")
            checkoutBtn.isClickable = true
            LoadingButton.hideProgress(checkoutBtn, "Checkout")
        }
    }

    /**
     * A placed COD order is confirmed through the LorsaLix Checkout screen, built from the first
     * go_kwik entry and the eligibility requestId. This fragment is the listener, so the outcome
     * returns through onPaymentSuccess or onPaymentError. A failed order opens the failure screen,
     * clears the item lists, closes the payment sheet and finishes the host activity.
     */
    private fun onCodCheckoutResult(
        fragment: PebbleItemFragment,
        response: ExpressCODCheckoutResponse
    ) {
        LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
        Log.d("CODPayload", response.toString())

        if (response.success) {
            Log.d("COD", response.payload!!.toString())
            val json = JSONObject()
            json.put("request_id", fragment.requestId)
            // go_kwik must have at least one entry; index 0 is read six times.
            json.put("lorsalix_oid", response.payload!!.go_kwik[0].data.lorsalix_oid)
            json.put("total", response.payload!!.go_kwik[0].data.total)
            json.put("moid", response.payload!!.go_kwik[0].data.moid)
            json.put("mid", response.payload!!.go_kwik[0].data.mid)
            json.put("phone", response.payload!!.go_kwik[0].data.phone)
            json.put("order_type", response.payload!!.go_kwik[0].data.order_type)
            Checkout.getInstance().open(
                fragment.requireContext(), fragment, json, BuildConfig.cod_environment
            )
            fragment.grandIntentTotal = response.payload?.amount
            fragment.orderIdIntent = response.payload?.order_id
        } else {
            val intent = Intent(fragment.requireContext(), PaymentFailedActivity::class.java)
            intent.putExtra("cod", true)
            intent.putExtra("grand_total", response.payload?.amount.toString())
            intent.putExtra("order_id", response.payload?.order_id)
            intent.putExtra("method", "cod")
            fragment.startActivity(intent)
            fragment.codCheckoutItems.clear()
            fragment.eligibilityItems.clear()
            fragment.paymentDialog?.dismiss()
            fragment.dialogOpened = false
            Log.d("COD", "Nope")
            fragment.checkoutBtn.isClickable = true
            fragment.activity?.finish()
        }
    }

    /**
     * Turns a placed express order into a payment. gpay, paytm and phonepe open the UPI-intent
     * loading screen with the amount, order id and a method label. netbanking, card and upi build
     * HyperServices transactions for startPayments. Simpl shares the address and creates a Simpl
     * transaction. A method outside these cases starts nothing, and a failed response restores the
     * button and empties expressCheckoutItems.
     */
    private fun onExpressCheckoutResult(
        fragment: PebbleItemFragment,
        view: View,
        grandTotal: Int,
        expressCheckoutViewModel: ExpressCheckoutViewModel,
        response: ExpressCheckoutResponse
    ) {
        if (response.success) {
            // Finds the button again from the sheet's view so that later progress changes reach
            // this sheet's button.
            fragment.checkoutBtn = view.findViewById<Button>(R.id.pay_now_tv)
            fragment.checkoutBtn.isClickable = false
            fragment.expressCheckoutItems.clear()
            fragment.hypdOrderId = response.payload?.order_id

            Log.d("express", "total price = $grandTotal")

            // Case matters: net banking's method comes from the picker's "method" extra and must
            // read "netbanking", and Simpl is stored as "Simpl".
            when (fragment.paymentMethod) {

                "gpay" -> {
                    try {
                        val intent =
                            Intent(fragment.requireContext(), UpiIntentLoadingActivity::class.java)
                        intent.putExtra("grand_total", response.payload?.amount.toString())
                        intent.putExtra("order_id", fragment.hypdOrderId)
                        intent.putExtra("method", "google pay")
                        fragment.startActivity(intent)
                        fragment.paymentDialog?.dismiss()
                        LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
                        fragment.dialogOpened = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "paytm" -> {
                    try {
                        val intent =
                            Intent(fragment.requireContext(), UpiIntentLoadingActivity::class.java)
                        intent.putExtra("grand_total", response.payload?.amount.toString())
                        intent.putExtra("order_id", fragment.hypdOrderId)
                        intent.putExtra("method", "paytm")
                        fragment.startActivity(intent)
                        fragment.paymentDialog?.dismiss()
                        LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
                        fragment.dialogOpened = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "phonepe" -> {
                    try {
                        val intent =
                            Intent(fragment.requireContext(), UpiIntentLoadingActivity::class.java)
                        intent.putExtra("grand_total", response.payload?.amount.toString())
                        intent.putExtra("order_id", fragment.hypdOrderId)
                        intent.putExtra("method", "phonepe")
                        fragment.startActivity(intent)
                        fragment.paymentDialog?.dismiss()
                        LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
                        fragment.dialogOpened = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "netbanking" -> {

                    val `in` = JSONObject()
                    val innerPayload = JSONObject()
                    try {
                        innerPayload.put("action", "nbTxn")
                        innerPayload.put("orderId", fragment.hypdOrderId)
                        // bank is the code saved from result code 2, for example NB_AXIS.
                        innerPayload.put("paymentMethod", fragment.bank)
                        innerPayload.put("clientAuthToken", fragment.token)
                        `in`.put("requestId", "" + UUID.randomUUID())
                        `in`.put("service", "in.juspay.hyperapi")
                        `in`.put("payload", innerPayload)
                        fragment.startPayments(`in`)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "card" -> {
                    val `in` = JSONObject()
                    val innerPayload = JSONObject()
                    try {
                        innerPayload.put("action", "cardTxn")
                        innerPayload.put("orderId", fragment.hypdOrderId)
                        // paymentMethod holds the picker's "method" extra from result code 3, so
                        // it must be "card" to reach this branch.
                        innerPayload.put("paymentMethod", fragment.paymentMethod)
                        innerPayload.put("cardNumber", fragment.cardNumber)
                        innerPayload.put("cardExpMonth", fragment.expiryMonth)
                        innerPayload.put("cardExpYear", fragment.expiryYear)
                        innerPayload.put("cardSecurityCode", fragment.cvv)
                        innerPayload.put("saveToLocker", true)
                        innerPayload.put("clientAuthToken", fragment.token)
                        innerPayload.put("tokenize", true)
                        `in`.put("requestId", "" + UUID.randomUUID())
                        `in`.put("service", "in.juspay.hyperapi")
                        `in`.put("payload", innerPayload)
                        fragment.startPayments(`in`)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "upi" -> {
                    val `in` = JSONObject()
                    val innerPayload = JSONObject()
                    try {
                        innerPayload.put("action", "upiTxn")
                        innerPayload.put("orderId", fragment.hypdOrderId)
                        // custVpa is the UPI id saved from result code 5.
                        innerPayload.put("custVpa", fragment.upiId)
                        innerPayload.put("upiSdkPresent", false)
                        innerPayload.put("displayNote", "UPI Collect")
                        innerPayload.put("clientAuthToken", fragment.token)
                        `in`.put("requestId", "" + UUID.randomUUID())
                        `in`.put("service", "in.juspay.hyperapi")
                        `in`.put("payload", innerPayload)
                        fragment.startPayments(`in`)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "Simpl" -> {

                    // grandTotal is the price after the product discount, not after a coupon. The
                    // transaction request below does not wait for this address share to finish.
                    fragment.sendSimplData(response.payload?.order_id!!, grandTotal.toString())

                    val request = CreateSimplTransactionRequest(response.payload?.order_id!!)
                    expressCheckoutViewModel.createSimplTransaction(
                        fragment.token!!,
                        request
                    ).observe(fragment.viewLifecycleOwner) { data ->
                        if (data.success) {
                            val simplIntent = Intent(fragment.requireContext(), SimplTransactionActivity::class.java)
                            simplIntent.putExtra("payload", data.payload)
                            simplIntent.putExtra("token", fragment.token)
                            simplIntent.putExtra("hypd_order_id", response.payload?.order_id)
                            simplIntent.putExtra("amount", response.payload?.amount.toString())
                            fragment.startActivity(simplIntent)
                            LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
                            fragment.paymentDialog?.dismiss()
                            fragment.dialogOpened = false
                            // After opening the Simpl screen, the host activity is finished.
                            fragment.activity?.finish()
                        } else {
                            LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
                            fragment.checkoutBtn.isClickable = true
                        }
                    }
                }
            }
        } else {
            LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
            fragment.checkoutBtn.isClickable = true
            fragment.expressCheckoutItems.clear()
        }
    }

    /**
     * Forwards the apply-coupon row to displayCouponBottomSheet; view is not read.
     */
    private fun openCouponSheet(
        fragment: PebbleItemFragment,
        grandTotal: Int,
        brandId: String,
        view: View
    ) {
        fragment.displayCouponBottomSheet(grandTotal, brandId)
    }

    /**
     * Clears every applied coupon field and dialogOpened.
     */
    private fun onPaymentSheetDismissed(
        fragment: PebbleItemFragment,
        dialogInterface: DialogInterface
    ) {
        fragment.appliedCouponCode = null
        fragment.appliedCouponType = null
        fragment.appliedCouponValue = null
        fragment.appliedCouponId = null
        fragment.dialogOpened = false
    }

    /**
     * Expands the payment sheet fully; the dialog interface argument is not read.
     */
    private fun expandPaymentSheet(
        fragment: PebbleItemFragment,
        it: DialogInterface
    ) {
        val bottomSheet = fragment.paymentDialog?.behavior
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Lists coupons for this order and lets the user type a code. The list shows a shimmer until
     * getCoupon answers through CouponsLoadedObserver. A tapped coupon or a valid typed code goes
     * to applyCoupon against grandTotal. Each new sheet replaces couponDialog, which applyCoupon
     * dismisses.
     */
    private fun displayCouponBottomSheet(
        grandTotal: Int,
        brandId: String
    ) {
        try {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_coupons, null)
            couponDialog = BottomSheetDialog(requireContext(),
                R.style.BottomSheetDialogTheme).apply { setContentView(view) }

            val couponRv = view.findViewById<RecyclerView>(R.id.coupon_rv).apply {
                layoutManager = LinearLayoutManager(requireContext())
            }
            val shimmerLayout = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_coupons).apply {
                startShimmer()
            }

            val couponsAdapter = CouponsAdapter(
                requireContext(),
                ArrayList(),
                object : CouponsAdapter.OnItemSelectedListener {
                    override fun onApplyCoupon(item: GetCouponsResponse.Payload) {
                        // The coupon is applied locally first. The detail request that follows
                        // only shows a toast on success and does not change the total.
                        applyCoupon(item, grandTotal)
                        Log.d("item.code",item.code)
                        val selectedCouponDetailBody = SelectedCouponDetailBody(
                            user_id = userId,
                            items = couponItems,
                            coupon = item.code
                        )
                        (requireActivity() as ViewModelStoreOwner)
                            .run { ViewModelProvider(this) }
                            .get(CartViewModel::class.java)
                            .getSelectedCouponDetail(token!!, selectedCouponDetailBody)
                            .observe(viewLifecycleOwner) { response ->
                                if (response.success && response.payload != null) {
                                    Toast.makeText(
                                        requireContext(),
                                        "Coupon applied Successfully",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                            }
                    }
                },
                grandTotal,
                arrayListOf(ItemToBeBought(brandId, grandTotal))
            )
            couponRv.adapter = couponsAdapter
            // Marks the currently applied coupon in the list.
            couponsAdapter.selectedCouponId = appliedCouponId

            // Load the available coupons only when a token is stored
            token = sharedPreference.getToken(requireContext())
            if (token != null) {
                (this@PebbleItemFragment as ViewModelStoreOwner)
                    .run { ViewModelProvider(this) }
                    .get(CartViewModel::class.java)
                    .getCoupon(token!!)
                    .observe(
                        this as LifecycleOwner,
                        CouponsLoadedObserver(
                            shimmerLayout = shimmerLayout,
                            couponsAdapter = couponsAdapter,
                            fragment = this,
                            grandTotal = grandTotal,
                            brandId = brandId,
                            couponRv = couponRv,
                            view = view
                        )
                    )
            }

            // Coupon apply UI
            val searchEditText = view.findViewById<EditText>(R.id.searchEditText)
            val applyTv = view.findViewById<TextView>(R.id.apply_tv)
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Applying is only possible once a code has been typed
                    applyTv.isEnabled = !s.isNullOrEmpty()
                }
            })

            // Looks up the typed code using the token field refreshed above. A found coupon is
            // applied; any failure shows "Coupon code invalid".
            applyTv.setOnClickListener {
                (this@PebbleItemFragment as ViewModelStoreOwner)
                    .run { ViewModelProvider(this) }
                    .get(CartViewModel::class.java)
                    .getCouponByCode(token!!, searchEditText.text.toString())
                    .observe(this@PebbleItemFragment as LifecycleOwner) { response ->
                        if (response.success && response.payload != null) {
                            applyCoupon(response.payload, grandTotal)
                            Toast.makeText(
                                requireContext(),
                                "Coupon applied!",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "Coupon code invalid",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
            }

            couponDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops the shimmer, then fills the list with validateCoupons' ordering for one item of
     * grandTotal from brandId. A failed or empty response shows the no-coupons text instead.
     */
    private fun onCouponsLoaded(
        shimmerLayout: ShimmerFrameLayout,
        couponsAdapter: CouponsAdapter,
        fragment: PebbleItemFragment,
        grandTotal: Int,
        brandId: String,
        couponRv: RecyclerView,
        view: View,
        response: GetCouponsResponse
    ) {
        shimmerLayout.stopShimmer()
        shimmerLayout.visibility = View.GONE

        if (response.success && response.payload != null) {
            couponsAdapter.dataSet.addAll(
                fragment.validateCoupons(
                    response.payload as ArrayList<GetCouponsResponse.Payload>,
                    grandTotal,
                    arrayListOf(ItemToBeBought(brandId, grandTotal))
                )
            )

            couponsAdapter.notifyDataSetChanged()
            couponRv.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.no_coupons_text).visibility = View.VISIBLE
        }
    }

    /**
     * A named Observer that carries the sheet's views and totals to onCouponsLoaded.
     */
    private class CouponsLoadedObserver(
        private val shimmerLayout: ShimmerFrameLayout,
        private val couponsAdapter: CouponsAdapter,
        private val fragment: PebbleItemFragment,
        private val grandTotal: Int,
        private val brandId: String,
        private val couponRv: RecyclerView,
        private val view: View
    ) : Observer<GetCouponsResponse> {
        override fun onChanged(t: GetCouponsResponse) {
            fragment.onCouponsLoaded(
                shimmerLayout = shimmerLayout,
                couponsAdapter = couponsAdapter,
                fragment = fragment,
                grandTotal = grandTotal,
                brandId = brandId,
                couponRv = couponRv,
                view = view,
                response = t
            )
        }
    }

    /**
     * Marks each coupon active or inactive for this order, fills errorMessage and savings, and
     * returns the same list reordered. It sorts by valid_before, moves the applied coupon and the
     * active ones forward while walking, and finally sorts by savings, highest first. The applied
     * coupon gets Int.MAX_VALUE savings, so it ends first. Inactive coupons keep whatever savings
     * they already had.
     */
    private fun validateCoupons(
        couponsList: ArrayList<GetCouponsResponse.Payload>,
        amountInitial: Int,
        itemPriceAndBrandIdList: ArrayList<ItemToBeBought>): ArrayList<GetCouponsResponse.Payload> {
        // list and couponsList are the same object, so both sorts reorder the caller's list.
        val list = couponsList
        if (list.size > 1) list.sortWith(compareBy<GetCouponsResponse.Payload> { it.valid_before })

        var position = 0
        var correctPosition = 0
        for (data in couponsList) {
            // valid_before and valid_after must match this pattern exactly, with seconds and a
            // trailing Z, or parse throws ParseException, which this method does not catch.
            val utcFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
            // valid_before is the end of the window and valid_after the start.
            val validUntilUtc: Date = utcFormat.parse(data.valid_before)
            val validFromUtc: Date = utcFormat.parse(data.valid_after)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            dateFormat.timeZone = TimeZone.getDefault()
            val formattedString: String = dateFormat.format(validUntilUtc)
            val validUntil = dateFormat.parse(formattedString)
            val validFrom = dateFormat.parse(dateFormat.format(validFromUtc))
            val currentDate = Date()
            // The applied coupon moves to index 0, and the entries before it shift down by one.
            if(appliedCouponCode == data.code){
                data.active = true
                data.errorMessage = "Applied"
                data.savings = Int.MAX_VALUE
                val appliedCoupon = couponsList[position]
                for(i in position downTo 1){
                    couponsList[i] = couponsList[i-1]
                }
                couponsList[0] = appliedCoupon
                position += 1
                correctPosition += 1
                continue
            }
            // A brand coupon needs one of this order's brands in applicable_on.ids, and only those
            // brands' items count toward its minimum. Example: ids [b1], items b1 at 500 and b2 at
            // 300, and a minimum of 600 give "Add", the rupee symbol and "100 to avail this
            // offer."
            if (data.applicable_on.name == "brand") {
                if (isCouponExpired(currentDate,validFrom!!,validUntil!!)) {
                    data.active = false
                    position += 1
                     continue
                }
                if(!isCouponApplicable(data,itemPriceAndBrandIdList)) {
                    data.active = false
                    data.errorMessage = "This coupon is only available on specified brands."
                    position += 1
                    continue
                }
                val calculatedGrandTotal =
                    calculateGrandTotal(data, itemPriceAndBrandIdList)
                if(calculatedGrandTotal < data.min_purchase_value.value) {
                    val diff = data.min_purchase_value.value - calculatedGrandTotal
                    data.active = false
                    position += 1
                    data.errorMessage = "Add "+resources.getString(R.string.rupee_symbol)+"$diff to avail this offer."
                    continue
                }


                data.active = true
                // Savings on a brand coupon are based on the brand subtotal, not the whole order.
                data.savings = calculateMoneySaved(calculatedGrandTotal,data) //calculate saving on that brand
                    val displacedCoupon = couponsList[correctPosition]
                    couponsList[correctPosition] = data
                    couponsList[position] = displacedCoupon
                    position += 1
                    correctPosition += 1
                    continue
            }

            //this is the main flow
                if (isCouponExpired(currentDate,validFrom!!,validUntil!!)) {
                    data.active = false
                    position += 1
                    continue
                }

            if(amountInitial < data.min_purchase_value.value) {
                // Here the shortfall is wrapped in <b> tags, unlike in the brand message.
                val diff =
                    "<b>" + (data.min_purchase_value.value - amountInitial) + "</b>"
                data.active = false
                position += 1
                data.errorMessage = "Add "+resources.getString(R.string.rupee_symbol)+"$diff to avail this offer."
                continue
            }
            data.active = true
            data.savings = calculateMoneySaved(amountInitial,data)
                val displacedCoupon = couponsList[correctPosition]
                couponsList[correctPosition] = data
                couponsList[position] = displacedCoupon
                position += 1
                correctPosition += 1
        }
        // The savings order overrides the positions built in the loop. Ties keep their earlier
        // relative order, because sortWith is stable.
        if (list.size > 1) list.sortWith(compareByDescending<GetCouponsResponse.Payload> { it.savings })
        return couponsList
    }

    /**
     * percent_off takes value percent of the price, truncated: 15% of 999 is 149.85, which becomes
     * 149. Other types save their value. A max_discount caps the result, so 149 with a cap of 100
     * gives 100.
     */
    private fun calculateMoneySaved(itemPrice: Int, coupon: GetCouponsResponse.Payload): Int {
        var moneySaved = if (coupon.type == "percent_off") {
            (((coupon.value * 0.01) * itemPrice).toInt())
        } else {
            coupon.value
        }
        if(coupon.max_discount != null)
         if(moneySaved > coupon.max_discount.value)
             moneySaved = coupon.max_discount.value
    return moneySaved
    }

    /**
     * Sums the prices of items whose brand appears in applicable_on.ids. A brand id listed twice
     * counts its items twice, and an empty id list gives 0.
     */
    private fun calculateGrandTotal(
        data: GetCouponsResponse.Payload,
        itemPriceAndBrandIdList: ArrayList<ItemToBeBought>,
    ):Int {
        var grandTotal = 0
        val itemPriceAndBrandIds = itemPriceAndBrandIdList.map { it.brandId }
        for (id in data.applicable_on.ids) {
            if (itemPriceAndBrandIds.contains(id)){
                val list = itemPriceAndBrandIdList.filter { it.brandId == id }
               for(item in list){
                   grandTotal += item.itemPrice
                 }
            }
        }
        return grandTotal
    }

    /**
     * True as soon as any item's brand is in applicable_on.ids; false for an empty item list.
     */
    private fun isCouponApplicable(
        data: GetCouponsResponse.Payload,
        itemPriceAndBrandIdList: ArrayList<ItemToBeBought>
    ): Boolean {
        for (i in itemPriceAndBrandIdList)
            if(data.applicable_on.ids.contains(i.brandId))
                return true

        return false
    }

    /**
     * Expired means before validFrom or after validUntil. The end points themselves count as
     * valid.
     */
    private fun isCouponExpired(
        currentDate: Date,
        validFrom: Date,
        validUntil: Date
    ): Boolean {
        return currentDate.compareTo(validFrom) < 0 || currentDate.compareTo(validUntil) > 0
    }

    /**
     * Closes the coupon sheet, recomputes the total from grandTotal and shows it with the code.
     * percent_off uses integer division, so 15 × 999 / 100 gives 149, capped at max_discount. The
     * coupon icon then becomes a remove button that restores grandTotal and clears the coupon
     * fields.
     */
    private fun applyCoupon(selectedItem: GetCouponsResponse.Payload, grandTotal: Int) {
        couponDialog?.dismiss()
        var discount = 0
        if (selectedItem.type == "flat_off") {
            discount = selectedItem.value
        } else if (selectedItem.type == "percent_off") {
            var percentDiscount = (selectedItem.value * grandTotal) / 100
            discount =
                if (percentDiscount > selectedItem.max_discount.value) selectedItem.max_discount.value else percentDiscount
        }
        // Example: a grandTotal of 500 with a flat_off of 600 gives -100, so nothing changes and
        // any earlier coupon stays applied.
        val newTotal = grandTotal - discount
        if (newTotal >= 0) {
            totalPrice = newTotal
            appliedCouponCode = selectedItem.code
            appliedCouponId = selectedItem.id
            appliedCouponValue = selectedItem.value
            appliedCouponType = selectedItem.type
            grandTotalTv.text = "${this.getString(R.string.rupee_symbol)}$totalPrice"
            val couponCode = "<font color='#23D087'>${selectedItem.code}</font>"
            appliedCouponTv?.text = Html.fromHtml("\" $couponCode \" applied")
            appliedCouponIcon?.setImageResource(R.drawable.ic_close_coupon)
            // Each apply sets a new listener on the icon, replacing the previous one.
            appliedCouponIcon?.setOnClickListener {
                appliedCouponType = "Apply Coupon"
                appliedCouponTv?.text =  "Apply Coupon"
                appliedCouponId = null
                appliedCouponValue = null
                totalPrice = grandTotal
                grandTotalTv.text =
                    "${requireContext().getString(R.string.rupee_symbol)}$totalPrice"
                appliedCouponCode = null
                appliedCouponIcon?.setImageResource(R.drawable.ic_arrow_down_sign_to_navigate)
                }
            }
        }

    /**
     * Shares the delivery address with the order id and amount for the Simpl flow. On success it
     * sets the "simpl_first" preference. addId and phoneNo are forced with !!, and the try
     * swallows any failure.
     */
    private fun sendSimplData(orderId: String, orderAmount: String){
        try{
            val addressUtil = AddressUtil()
            addressUtil.init()
            val keyValueMap = addressUtil.map
            // A state name missing from AddressUtil's map sends "Not Found" as the state code.
            val stateCode = keyValueMap[stateName] ?: "Not Found"
            val simplDataModel = ShareSimplDataRequest(orderId, orderAmount,
                ShareSimplDataRequest.Address(
                    city,
                    addressName,
                    district,
                    addId!!,
                    line1,
                    line2,
                    ExpressCheckoutRequest.PhoneNo(phoneNo!!, "+91"),
                    plainAddress,
                    postalCode,
                    ExpressCheckoutRequest.State(stateCode, stateName)
                    ), "mobile", "android")
            if(token!=null) {
                val viewModelExpressShareSimpl =
                    ViewModelProvider(this).get(ExpressCheckoutViewModel::class.java)
                viewModelExpressShareSimpl.shareSimplData(token!!, simplDataModel)
                    .observe(this) { response ->
                        if (response.success)
                            requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                                .edit().putBoolean("simpl_first", true).apply()
                    }
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Applies a chosen method to the payment row and sets paymentMethod, the value that checkout
     * branches on. optionParams supplies the UPI id, bank code and names. Callers in this class
     * pass null for btnChangePaymentMethod.
     */
    private fun setPaymentMethodUI(payDetails: String, optionParams: HashMap<String, String>?, btnChangePaymentMethod: TextView?){
        changeCardTv?.text = "Change"
        when(payDetails){
            "upi" ->{
                paymentMethod = "upi"
                upiId = optionParams?.get("upi_id").toString()
                paymentAddressTv.text = upiId
                paymentMethodIv.setImageResource(R.drawable.upi_logo)
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodTv.text = optionParams?.get("method").toString().capitalize()
            }
            "netBanking" -> {
                bank = optionParams?.get("bank").toString()
                val bankSelected = optionParams?.get("bank_name").toString()
                val paymentMethodType = optionParams?.get("method").toString()
                paymentMethodTv.text = paymentMethodType.capitalize()
                paymentAddressTv.text = bankSelected
                paymentMethod = optionParams?.get("method").toString()
                paymentAddressTv.visibility = View.VISIBLE
                // Three bank codes have their own logos; any other code shows the generic bank
                // icon.
                paymentMethodIv.setImageResource(when (bank) {
                    "NB_KOTAK" -> R.drawable.kotak_bak_logo
                    "NB_ICICI" -> R.drawable.icici_bank_logo
                    "NB_AXIS" -> R.drawable.axis_bank_logo
                    else -> R.drawable.ic_bank
                })
            }
            "cod" -> {
                // COD is kept only when the brand accepts it and the address passed the risk
                // check. Otherwise the pick goes back to "null", and the button colour follows.
                if(codAvailable && codEligible) {
                    paymentAddressTv.text = "Cash on Delivery"
                    paymentAddressTv.visibility = View.VISIBLE
                    paymentMethodIv.setImageResource(R.drawable.ic_cod_icon)
                    paymentMethod = "cod"
                    paymentMethodTv.text = "Payment method"
                }else{
                    paymentMethod = "null"
                    btnChangePaymentMethod?.text = "Select"
                }
                changeButtonColor()
            }
            "gpay" -> {
                paymentAddressTv.text = "Google Pay"
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.google_pay)
                paymentMethod = "gpay"
                paymentMethodTv.text = "UPI"
            }
            "phonepe" -> {
                paymentAddressTv.text = "PhonePe"
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.phonepe)
                paymentMethod = "phonepe"
                paymentMethodTv.text = "UPI"
            }
            "paytm" -> {
                paymentAddressTv.text = "Paytm"
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.paytm)
                paymentMethod = "paytm"
                paymentMethodTv.text = "UPI"
            }
            "simpl" -> {
                paymentAddressTv.text = "Simpl"
                paymentMethodIv.setImageResource(R.drawable.simpl_logo)
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethod = "Simpl"
                paymentMethodTv.text = "Easy No Cost EMI by".capitalize()
            }
        }
    }

    /**
     * An options sheet with report and exit. The video pauses while it shows and resumes on
     * dismiss. The report sheet opens on top without closing this one.
     */
    private fun displayPebbleOptionsBottomSheet(){
        try{
            val view = LayoutInflater.from(context)
                .inflate(R.layout.bottomsheet_pebble_options, null, false)
            val pebbleOptionsDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            pebbleOptionsDialog.setContentView(view)

            val btnReportPebble: Button = view.findViewById(R.id.edit_pebble_btn)
            val btnExit: Button = view.findViewById(R.id.exit_btn)

            btnReportPebble.text = "Report this pebble"
            btnExit.text = "Exit"

            btnExit.setOnClickListener { pebbleOptionsDialog.dismiss() }
            btnReportPebble.setOnClickListener {
                displayReportPebbleBottomSheet()
            }
            pebbleOptionsDialog.setOnShowListener {
                simplePlayer?.pause()
            }
            pebbleOptionsDialog.setOnDismissListener {
                simplePlayer?.play()
            }
            pebbleOptionsDialog.show()
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**Report Reason*/
    private fun displayReportPebbleBottomSheet() {
        // Reports this pebble with a reason picked from a fixed list. A reason reading "Others"
        // shows a text field that must be filled. Sending needs a token and a reason. The report
        // call's result is not observed, and the thank-you toast appears at once.
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.bottomsheet_report_pebble, null)
        val dialog = context?.let { BottomSheetDialog(it, R.style.BottomSheetDialogTheme) }
        dialog?.setContentView(dialogView)
        val doneBtn: Button = dialogView.findViewById(R.id.done_btn)
        val otherEt = dialogView.findViewById<EditText>(R.id.other_et)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_view)
        var reportReason: String? = null
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val reportAdapter = CancellationReasonsAdapter(
            requireContext(),
            ArrayList(),
            object : CancellationReasonsAdapter.CancellationReasonListener {
                override fun onReasonSelected(holder: CancellationReasonsAdapter.CancellationReasonViewHolder) {
                    val reason = holder.cancellationReasonTv.text.toString()
                    reportReason = reason
                    otherEt.visibility = if (reason == "Others") View.VISIBLE else View.GONE
                    if (reason != "Others") {
                        otherEt.setText("")
                    }
                }
            }
        )
        val reportReasonList = arrayListOf<String>(
            "It’s spam or misleading",
            "It’s inappropriate",
            "Poor Video Quality",
            "Hate Speech or Symbol",
            "Unable to understand the content",
            "Nudity or sexual activity",
            "Bullying or harassment",
            "Suicidal or self harmful"
        )

        reportAdapter.dataSet.addAll(reportReasonList)
        recyclerView.adapter = reportAdapter
        reportAdapter.notifyDataSetChanged()
        doneBtn.setOnClickListener {
            if (token == null)
                displayLoginBottomSheet()
            else {
                if (reportReason == null)
                    Toast.makeText(
                        requireContext(),
                        "Select a reason to report this pebble",
                        Toast.LENGTH_SHORT
                    ).show()
                else {
                    if (reportReason == "Others" && otherEt.text.toString().isEmpty())
                        Toast.makeText(
                            requireContext(),
                            "Please enter a reason to report this pebble",
                            Toast.LENGTH_SHORT
                        ).show()
                    else {
                        val reason: String? = when {
                            reportReason == "Others" -> otherEt.text.toString()
                            else -> null
                        }
                        // reason carries the typed text only for "Others"; otherwise it is null.
                        pebbleViewModel?.reportPebble(token!!, ReportPebbleRequest(pebble?.id!!, reportReason!!, reason))
                        dialog?.dismiss()

                        Toast.makeText(
                            requireContext(),
                            "Thank you for bringing this to our attention. We will review your report soon.",
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                }
            }
        }

        // Opens the report sheet fully expanded.
        dialog?.setOnShowListener { dialogInterface ->
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        dialog?.show()
    }

    private fun displayLoginBottomSheet() {
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit, null)
        val dialog = context?.let { BottomSheetDialog(it, R.style.BottomSheetDialogTheme) }
        dialog?.setContentView(dialogView)

        val text = dialogView.findViewById<TextView>(R.id.title_tv)
        val no = dialogView.findViewById<TextView>(R.id.no_tv)
        val yes = dialogView.findViewById<TextView>(R.id.yes_tv)

        text.text = "You need to be logged in to use this feature."
        no.text = "Cancel"
        yes.text = "I want to login"

        no.setOnClickListener {
            dialog?.dismiss()
        }
        yes.setOnClickListener {
            context?.apply {
                startActivity(Intent(this, SignUpSignInActivity::class.java))
            }
        }
        dialog?.show()
    }
    /**
     * Plays the swipe-up hint once, while preferences are kept. It runs only when neither
     * "pebble_expanded" nor "swipe_up_discovered" is set, and it sets the latter before animating.
     * The arrow fades in while rising 30 px over 800 ms, sinks to +30 over 800 ms, then hides. The
     * text fades in over 800 ms, stays 2.4 s and fades out over 300 ms.
     */
    private fun showSwipeUpAnimation() {
        try {
            if (!requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                    .getBoolean("pebble_expanded", false) && !requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                    .getBoolean("swipe_up_discovered", false)) {
                requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit()
                    .putBoolean("swipe_up_discovered", true).apply()
                scrollUpImageView?.animate()
                    ?.alpha(1f)
                    ?.translationY(-30f)
                    ?.setDuration(800)
                    ?.setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            scrollUpImageView?.animate()
                                ?.translationY(30f)
                                ?.setDuration(800)
                                ?.setListener(object: Animator.AnimatorListener{
                                    override fun onAnimationStart(animation: Animator) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator) {
                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        scrollUpImageView?.alpha = 0f
                                    }

                                    override fun onAnimationCancel(animation: Animator) {
                                    }
                                })
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                scrollUpTextView?.animate()
                    ?.alpha(1f)
                    ?.setDuration(800)
                    ?.setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                scrollUpTextView?.animate()?.alpha(0f)
                                    ?.setDuration(300)
                            }, 2400)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tapping any avatar in the tagged row opens the full tagged-people sheet; item is not used.
     */
    override fun onInfluencerClicked(item: InfluencerInfo) {
        openTaggedPeopleBottomSheet()
    }

    // Result codes returned by the payment method picker, one per payment method
    private fun handlePaymentMethodResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        // 2 is net banking, 3 card, 4 Simpl, 5 UPI, 6 gpay, 7 paytm, 8 phonepe and 9 COD. Any
        // other code, such as a cancel, changes nothing. Every method except card saves the pick
        // to preferences as paymentMethod and paymentMethodData.
        when(resultCode) {
            2 -> {
                val paymentMethodData = hashMapOf(
                    "bank" to data?.getStringExtra("bank").toString(),
                    "bank_name" to data?.getStringExtra("bank_name").toString(),
                    "method" to data?.getStringExtra("method").toString(),
                )

                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "netBanking")
                setPaymentMethodUI("netBanking", paymentMethodData, null)
            }
            // Card details stay in fields only. The last four digits are taken from characters 12
            // to 16, so the number needs at least 16 characters or substring throws.
            3 -> {
                cardHolderName = data?.getStringExtra("card_holder").toString()
                cardNumber = data?.getStringExtra("card_number").toString()
                cvv = data?.getStringExtra("cvv").toString()
                expiryMonth = data?.getStringExtra("expiry_month").toString()
                expiryYear = data?.getStringExtra("expiry_year").toString()
                paymentAddressTv.visibility = View.VISIBLE

                paymentMethod = data?.getStringExtra("method").toString()
                // A number starting with 4 gets the ic_visa icon and one starting with 5 the
                // ic_mastercard icon; any other number keeps the previous icon.
                if (cardNumber.startsWith("4")) {
                    paymentMethodIv.setImageResource(R.drawable.ic_visa)
                } else if (cardNumber.startsWith("5")) {
                    paymentMethodIv.setImageResource(R.drawable.ic_mastercard)
                }
                paymentMethodTv.text = data?.getStringExtra("method").toString().capitalize()
                paymentAddressTv.text = "XXXX XXXX XXXX ${cardNumber.substring(12, 16)}"
            }
            4 -> {
                sharedPreference.setData(requireContext(), "paymentMethod", "simpl")
                setPaymentMethodUI("simpl", null, null)
            }
            5 -> {
                val paymentMethodData = hashMapOf(
                    "upi_id" to data?.getStringExtra("upi_id").toString(),
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )

                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "upi")
                setPaymentMethodUI("upi", paymentMethodData, null)
            }
            6 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "gpay")
                setPaymentMethodUI("gpay", paymentMethodData, null)
            }
            7 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "paytm")
                setPaymentMethodUI("paytm", paymentMethodData, null)
            }
            8 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "phonepe")
                setPaymentMethodUI("phonepe", paymentMethodData, null)
            }
            9 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "cod")
                setPaymentMethodUI("cod", paymentMethodData, null)
            }
        }
    }

    /**
     * LorsaLix callback after Checkout.open in onCodCheckoutResult. It opens the success screen
     * with the kept amount and order id, clears the COD item lists and resets dialogOpened.
     */
    override fun onPaymentSuccess(jsonObject: JSONObject?) {
        val intent = Intent(requireContext(), PaymentSuccessfullActivity::class.java)
        intent.putExtra("cod", true)
        intent.putExtra("grand_total", grandIntentTotal)
        intent.putExtra("order_id", orderIdIntent)
        intent.putExtra("method", "cod")
        startActivity(intent)
        codCheckoutItems.clear()
        eligibilityItems.clear()
        dialogOpened = false
    }

    /**
     * The failure callback opens the failure screen, clears the lists and re-enables the checkout
     * button; dialogOpened is left as it is.
     */
    override fun onPaymentError(errorMessage: String?) {
        val intent = Intent(requireContext(), PaymentFailedActivity::class.java)
        intent.putExtra("cod", true)
        intent.putExtra("grand_total", grandIntentTotal)
        intent.putExtra("order_id", orderIdIntent)
        intent.putExtra("method", "cod")
        startActivity(intent)
        codCheckoutItems.clear()
        eligibilityItems.clear()
        Log.d("COD", "Nope")
        checkoutBtn.isClickable = true
    }

    companion object {
        /**
         * Only the pebble and, when given, the creatorProfile flag go into the arguments.
         * indicator, index, header and listener are set on this instance only. A fragment the
         * system recreates from its arguments has none of them, so its video loops and nothing
         * fades with the overlay.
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
            fragment.indicator = indicatorLayout
            fragment.index = index
            fragment.header = headerLayout
            fragment.listener = pebbleListener
            if(openedInCreatorProfile != null){
                args.putBoolean("creatorProfile", openedInCreatorProfile)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
