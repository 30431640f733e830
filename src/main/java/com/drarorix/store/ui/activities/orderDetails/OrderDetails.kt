/*
 * Shows one order item, passed in through the intent, as a details screen, and lets the user
 * cancel it, re-order it, track it, download its invoice, contact support and browse the store of
 * the creator it was bought through. onCreate first reads the order, gets the view models, binds
 * views and starts the creator lookups. It then works out the cancellation window, prices and
 * status layout from the order fields, and last builds the price-details sheet from the totals it
 * has just computed. The cancellation-reason and delivery-status sheets are built again on every
 * tap, and the label "Re order" that the status branches write onto the track button later decides
 * what a tap on it does. The orderCancelled flag goes back to the caller as the activity result.
 */
package com.drarorix.store.ui.activities.orderDetails

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.order.CancelOrderRequest
import com.drarorix.store.model.order.GetOrderListResponse
import com.drarorix.store.model.order.OrderItem
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3ViewModel
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.orderLists.OrderListViewModel
import com.drarorix.store.ui.activities.orderLists.adapters.CreatorProductsAdapter
import com.drarorix.store.ui.activities.orderLists.adapters.ShippingSubStatesAdapter
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.OrderUtil
import com.drarorix.store.util.sharedPreference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Activity that serves as the reason-selection callback of the cancellation list and as the
 * product and wishlist callback of the creator products list.
 */
class OrderDetails : AppCompatActivity(), CancellationReasonsAdapter.CancellationReasonListener, CreatorProductsAdapter.OnProductInteracted {

    /**
     * Reason sent with the cancel request. An empty string means no reason is chosen, and
     * validateCancelButton then disables the button. It is set by onReasonSelected or by the
     * free-text watcher.
     */
    var reasonForCancellation: String = ""
    var basePrice: String = ""
    var retailPrice: String = ""
    /**
     * (base price − retail price) × quantity, or 0 when either price is missing. For example, base
     * 1000, retail 800 and quantity 2 give 2000 − 1600 = 400. A value of 0 hides the
     * retail-discount row in the price sheet.
     */
    var retailDiscount: Int = 0
    /**
     * Retail discount plus a non-zero coupon offer value. It is subtracted from grandTotalInt to
     * get the payable total on screen, in the price sheet and as the refund amount in the
     * cancellation sheet.
     */
    var totalDiscount: Int = 0
    /**
     * Display string that already starts with "- " and the rupee sign. It is set whenever the
     * order carries an offer value, even one of 0, and a non-null value lets the price sheet
     * consider showing the coupon rows.
     */
    var appliedCouponValue: String? = null
    /**
     * Coupon code from coupon_info. The price sheet hides the coupon rows when this is exactly
     * empty.
     */
    var appliedCouponName: String? = null
    /**
     * Starts from the "creator_id" journey value and is replaced by the order's source id once the
     * influencer lookup succeeds. The visit-store link ignores taps while it is null, and wishlist
     * adds send it, or an empty string, as the source id.
     */
    private var creatorId: String? = null
    private var userId: String? = null
    var token: String? = null
    /**
     * Worked out again on each re-order tap from cartItems. True skips the add-to-cart call and
     * shows a toast instead.
     */
    var isAddedToCart: Boolean = false
    /**
     * Becomes true after a successful cancel request, and both back paths return it to the caller
     * under "orderCancelled".
     */
    var orderCancelled: Boolean = false
    private lateinit var ordersViewModel: OrderListViewModel
    private lateinit var categoryLevel3ViewModel: CategoryLevel3ViewModel
    private lateinit var influencerBrandViewModel: InfluencerBrandViewModel
    /**
     * Cart contents handed over by the caller, used only to check whether this catalog and variant
     * are already in the cart. It may be null.
     */
    private var cartItems: ArrayList<GetCartResponse.Item>? = null
    /**
     * Wishlist keyed by catalog id. It is shared with creatorProductsAdapter and passed to
     * ProductDetailsActivity, and it is replaced by the wishlist fetch, by the result from that
     * activity and by wishlist taps.
     */
    var wishlist: HashMap<String, GetWishListV2Response.Payload>? = null

    private lateinit var order: OrderItem

    /**
     * Divider views whose visibility is switched together with the sections they separate, so each
     * status branch sets them along with the layouts.
     */
    private lateinit var line1: View
    private lateinit var line2: View
    private lateinit var line3: View
    private lateinit var line4: View
    private lateinit var line5: View
    private lateinit var line7: View
    private lateinit var line8: View

    private lateinit var grandTotalTv: TextView
    private lateinit var deliveryAddTv: TextView
    private lateinit var contactInfoTv: TextView
    private lateinit var etaTv: TextView
    private lateinit var orderIdTv: TextView
    private lateinit var backBtn: ImageButton
    private lateinit var creatorProfilePic: ImageView
    private lateinit var creatorUsername: TextView
    private lateinit var visitStoreTv: TextView
    private lateinit var userNameTv: TextView
    private lateinit var orderImage: ImageView
    private lateinit var orderName: TextView
    private lateinit var orderSize: TextView
    private lateinit var brandName: TextView
    private lateinit var savedAmountTV: TextView
    private lateinit var orderPlacedDate: TextView
    private lateinit var paymentMode: TextView
    private lateinit var refundStatusTv: TextView
    private lateinit var refundInitiatedIcon: ImageView
    private lateinit var refundStatusSubTv: TextView
    private lateinit var orderStatusIcon: ImageView
    private lateinit var cancellationTimeRemaining: TextView
    private lateinit var cancellationTimeRemainingSubText: TextView
    private lateinit var refundLayout: ConstraintLayout
    private lateinit var cancellationInfo: ConstraintLayout
    private lateinit var trackOrReOrderBtn: TextView
    private lateinit var cancelOrder: ConstraintLayout
    private lateinit var creatorLayout: ConstraintLayout
    private lateinit var help: ConstraintLayout
    private lateinit var helpRefund: ConstraintLayout
    private lateinit var orderStatusTv: TextView
    private lateinit var downloadInvoice: TextView
    private lateinit var creatorProductsAdapter: CreatorProductsAdapter
    private lateinit var creatorProductsRv: RecyclerView
    private var creatorName: String? = null
    /**
     * Base price × quantity before any discount (retail price without a base price); null when
     * neither is present.
     */
    private var grandTotalInt: Int? = null

    /**
     * Built once at the end of onCreate and only shown later by onClickPriceDetails.
     */
    private var priceDetailsDialog: BottomSheetDialog? = null
    /**
     * Built again on every tap of the cancel layout. The cancel, reason and refund views below
     * point into whichever instance was inflated last.
     */
    private var cancellationReasonDialog: BottomSheetDialog? = null
    private var deliveryStatusDialog: BottomSheetDialog? = null

    private var cancel: Button? = null
    private var reasonForCancellationEt: EditText? = null
    private var noRefundWarningTv: TextView? = null
    private var refundAmountTv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the transition setup happens before
        // any content is attached to the window.
        AnimationUtil.initEnterExitTransition(this, window, "orders_transition")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)

        // The cast throws when the "order" extra is missing, so callers must always pass it.
        // userId and cartItems may be absent.
        order = intent.getSerializableExtra("order") as OrderItem
        userId = intent.getStringExtra("userId")
        cartItems = intent.getSerializableExtra("cartItems") as ArrayList<GetCartResponse.Item>?

        if (order.refund_detail != null) {
            Log.d("Item_id", order.refund_detail.toString())
        }

        // The token is read here, before getInfluencerInfo, which dereferences it with !!.
        creatorId = sharedPreference.getJourneyData(this, "creator_id")
        token = sharedPreference.getToken(this)

        // All three view models are scoped to this activity through its provider, so the same
        // instances survive configuration changes.
        ordersViewModel = ViewModelProvider(this).get(OrderListViewModel::class.java)
        categoryLevel3ViewModel = ViewModelProvider(this).get(CategoryLevel3ViewModel::class.java)
        influencerBrandViewModel = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)

        // bindViews assigns every lateinit view, so it must run before any code below touches a
        // view.
        bindViews()

        getInfluencerInfo()

        // created_at carries no zone of its own and is read as a timestamp in the zone named
        // "IST". The same pattern and zone are used again below for the ETA and the placed date.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("IST")
        val cal = Calendar.getInstance()
        val currentCal = Calendar.getInstance()
        cal.time = sdf.parse(order.created_at)

        // The cancellation deadline is exactly one day after the order was created.
        cal.add(Calendar.DATE, 1)
        val sdfHr = SimpleDateFormat("dd MMM yyyy hh:mm aa")
        val lastCancellationHour = sdfHr.format(cal.time)
        val sdfDay = SimpleDateFormat("dd MMM yyyy")

        val currentDate = sdfDay.format(currentCal.time)

        // The window is open while now is on or before the deadline. The two-character comparison
        // looks only at the day-of-month digits of today and of the deadline: equal means the
        // deadline falls today, otherwise tomorrow. Characters 12 to 19 of the "dd MMM yyyy hh:mm
        // aa" string are its "hh:mm aa" part when the month name has three letters, for example
        // "03:15 PM".
        if (currentCal.time <= cal.time) {
            if (currentDate.substring(0, 2) == lastCancellationHour.substring(0, 2)) {
                cancellationTimeRemaining.text =
                    "Cancellation window closes Today at ${lastCancellationHour.substring(12, 20)}"
            } else {
                cancellationTimeRemaining.text =
                    "Cancellation window closes Tomorrow at ${
                        lastCancellationHour.substring(
                            12,
                            20
                        )
                    }"
            }

        } else {
            // After the deadline the cancel layout stays visible but is dimmed and disabled. The
            // status branches below may also dim it or hide it entirely.
            cancellationTimeRemaining.text = "The cancellation window has been closed."
            cancellationTimeRemainingSubText.text = "Sorry! This order can not be cancelled. "
            run {
                cancelOrder.alpha = 0.4f
                cancelOrder.isEnabled = false

            }
        }

        Glide.with(this).load(order.items.catalog_info.featured_image.src).fitCenter()
            .into(orderImage)
        orderName.text = order.items.catalog_info.name


        // Capitalises only the first letter, so "size" becomes "Size", and Html renders the
        // attribute in bold.
        var variantType: String = order.items.catalog_info.variant_type
        if (variantType.isNotEmpty()) {
            variantType =
                variantType[0].toString().uppercase(Locale.ROOT) + variantType.substring(1)
        }
        orderSize.text =
            Html.fromHtml(
                "$variantType: " + "<b>${order.items.catalog_info.variant.attribute}</b>"
            )
        brandName.text = order.brand_info.name

        // retailDiscount stays 0 unless both prices are present.
        if (order.base_price != null) {
            if (order.retail_price != null) {
                val basePrice = ((order.base_price?.value)?.times(order.items.quantity))
                val retailPrice = ((order.retail_price?.value)?.times(order.items.quantity))
                retailDiscount = if (basePrice != null) {
                    basePrice - retailPrice!!
                } else {
                    0
                }
            }
        }

        // Order matters: totalDiscount must start from the retail discount before the coupon
        // amount is added below.
        totalDiscount = retailDiscount

        // Only cash on delivery rewrites the payment-mode text. Any other mode keeps the text from
        // the layout.
        if (order.payment_mode == "cod") {
            paymentMode.text = "Cash on Delivery"
        }

        // A zero offer value still sets appliedCouponValue, so the price sheet can show a "- ₹0"
        // coupon row while the saved-amount line is hidden. The saved-amount line shows only the
        // offer value, not the retail discount.
        if (order.offer_value != null) {
            appliedCouponValue = "- ₹" + order.offer_value?.value
            if (order.offer_value?.value != 0) {
                totalDiscount += order.offer_value?.value!!
                savedAmountTV.text = Html.fromHtml(
                    "You saved " + "<font color='#FB6C23'><b>" + resources.getString(R.string.rupee_symbol) + "${
                        DecimalFormat("#,##,###.00").format(
                            order.offer_value?.value
                        )
                    }</b></font>" + " on this order"
                )
            } else
                savedAmountTV.visibility = View.GONE
        } else savedAmountTV.visibility = View.GONE

        if (order.coupon_info?.code != null) {
            appliedCouponName = order.coupon_info?.code
        }
        // This is the pre-discount total (base price × quantity; the retail price when base_price
        // is absent, which leaves no retail discount). The payable total shown is this minus
        // totalDiscount: 2000 − 400 retail − 100 coupon = 1500.
        grandTotalInt = ((order.base_price?.value ?: order.retail_price?.value)?.times(order.items.quantity))
        deliveryAddTv.text = order.shipping_address.plain_address.toString()
        contactInfoTv.text =
            "${order.shipping_address.phone_number.prefix} ${order.shipping_address.phone_number.number}"
        userNameTv.text = order.shipping_address.display_name

        // Expected arrival is created_at plus the catalog's maximum eta in days, shown as a short
        // weekday name, a comma and "dd MMM".
        val etaCal = Calendar.getInstance()
        etaCal.time = sdf.parse(order.created_at)
        etaCal.add(Calendar.DATE, order.items.catalog_info.eta.max)
        val dayMonthFormat = SimpleDateFormat("dd MMM")
        val etaDay = etaCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + dayMonthFormat.format(
            etaCal.time
        )
        etaTv.text = ("Arriving by $etaDay")
        orderIdTv.text = "#" + order.order_id


        val placedCal = Calendar.getInstance()
        placedCal.time = sdf.parse(order.created_at)
        // The placed date is shown in long form: full month name, day and year.
        val longDateFormat = SimpleDateFormat("MMMM dd, yyyy")
        orderPlacedDate.text = longDateFormat.format(placedCal.time)

        // OrderUtil.map turns status codes into the labels the branches below compare against. A
        // code missing from the map gives null, which matches no branch and leaves the layout
        // defaults.
        val orderUtil = OrderUtil()
        orderUtil.init()
        val orderPayloads = orderUtil.map

        val itemStatus: String? = orderPayloads[order.order_status.code]

        // When item_status is present it takes precedence and the order_status branches are
        // skipped. Only a "Cancelled" label changes the screen; any other item status leaves the
        // default layout.
        if (order.item_status != null) {
            if (orderPayloads[order.item_status?.code] == "Cancelled") {
                orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.red))
                orderStatusTv.text = "Cancelled"

                // Here the cancellation date comes from item_status.created_at, whereas the
                // order-status branch below reads order_status.created_at.
                val cancelledCal = Calendar.getInstance()
                cancelledCal.time = sdf.parse(order.item_status?.created_at)
                val dayFullMonthFormat = SimpleDateFormat("dd MMMM")
                val cancelledOrderOn = cancelledCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) +
                        ", " + dayFullMonthFormat.format(
                    cancelledCal.time
                )
                etaTv.text = ("On $cancelledOrderOn")

                downloadInvoice.visibility = View.GONE
                // Setting this label also switches the button's tap from tracking to re-ordering.
                trackOrReOrderBtn.text = "Re order"
                trackOrReOrderBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
                trackOrReOrderBtn.setBackgroundResource(R.drawable.button_round_reorder)

                // Without refund details the status shows "Refund Request Received". For cash on
                // delivery the refund section and its divider are hidden afterwards in either
                // case.
                if (order.refund_detail != null) {
                    setRefundStatus(order.refund_detail, cancelledOrderOn)

                } else {
                    refundInitiatedIcon.setImageResource(R.drawable.ic_refund_initiated)
                    refundStatusTv.text = "Refund Request Received"
                    refundStatusSubTv.visibility = View.GONE
                }
                refundLayout.visibility = View.VISIBLE
                cancellationInfo.visibility = View.GONE
                cancelOrder.visibility = View.GONE
                helpRefund.visibility = View.VISIBLE
                help.visibility = View.GONE

                line2.visibility = View.GONE
                line3.visibility = View.VISIBLE
                line4.visibility = View.GONE
                if (order.payment_mode == "cod") {
                    refundLayout.visibility = View.GONE
                    line1.visibility = View.GONE
                }
            }
        } else {
            // Branches on the label from OrderUtil. Awaiting-payment, failed and cancelled orders
            // hide the cancel and cancellation-info sections, show the refund-help entry and
            // relabel the track button. Packed, shipped, out-for-delivery and delivered orders
            // keep the cancel layout but dim and disable it.
            when (itemStatus) {
                "Initiated" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                    orderStatusTv.text = "Awaiting Payment"
                    etaTv.visibility = View.GONE

                    trackOrReOrderBtn.text = "Re order"
                    trackOrReOrderBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
                    trackOrReOrderBtn.setBackgroundResource(R.drawable.button_round_reorder)


                    refundLayout.visibility = View.GONE
                    cancellationInfo.visibility = View.GONE
                    cancelOrder.visibility = View.GONE
                    helpRefund.visibility = View.VISIBLE
                    help.visibility = View.GONE

                    line2.visibility = View.GONE
                    line3.visibility = View.VISIBLE
                    line4.visibility = View.GONE
                    line1.visibility = View.GONE
                }
                "Payment Failed" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.red))
                    orderStatusTv.text = "Payment Failed"

                    etaTv.text = "Uh-Oh! Your payment was declined."

                    trackOrReOrderBtn.text = "Re order"
                    trackOrReOrderBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
                    trackOrReOrderBtn.setBackgroundResource(R.drawable.button_round_reorder)

                    refundLayout.visibility = View.GONE
                    cancellationInfo.visibility = View.GONE
                    cancelOrder.visibility = View.GONE
                    helpRefund.visibility = View.VISIBLE
                    help.visibility = View.GONE

                    line2.visibility = View.GONE
                    line3.visibility = View.VISIBLE
                    line4.visibility = View.GONE
                    line1.visibility = View.GONE

                }
                "Shipment Booked" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.vivid_blue))
                    orderStatusTv.text = orderPayloads[order.order_status.code]

                    // The label and the sub-text are each set twice in this branch; the later
                    // values, "Ready To Ship" and the notification message, are what the user
                    // sees.
                    cancellationTimeRemainingSubText.text =
                        "Sorry! This order can not be cancelled. "

                    orderStatusIcon.setImageResource(R.drawable.ic_ready_to_ship)
                    cancellationTimeRemaining.text = "Your order has been packed."
                    cancellationTimeRemainingSubText.text =
                        "You will be notified once your order is shipped."
                    orderStatusTv.text = "Ready To Ship"
                    run {
                        cancelOrder.alpha = 0.4f
                        cancelOrder.isEnabled = false

                    }
                }
                "Shipped" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.vivid_blue))
                    orderStatusTv.text = orderPayloads[order.order_status.code]

                    cancellationTimeRemainingSubText.text =
                        "Sorry! This order can not be cancelled. "

                    orderStatusIcon.setImageResource(R.drawable.ic_shipped)
                    cancellationTimeRemaining.text = "Congratulations! Your order has been shipped."
                    cancellationTimeRemainingSubText.text =
                        "Sit back & relax, it will be delivered to you soon. "

                    run {
                        cancelOrder.alpha = 0.4f
                        cancelOrder.isEnabled = false

                    }
                }
                "Out For Delivery" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                    orderStatusTv.text = orderPayloads[order.order_status.code]
                    orderStatusIcon.setImageResource(R.drawable.ic_out_for_delivery)
                    cancellationTimeRemaining.text = "Yay! The order is out for delivery"
                    cancellationTimeRemainingSubText.text = "Your order will be delivered soon!!"
                    run {
                        cancelOrder.alpha = 0.4f
                        cancelOrder.isEnabled = false
                    }
                }
                "Cancelled" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.red))
                    orderStatusTv.text = "Cancelled"

                    val cancelledCal = Calendar.getInstance()
                    cancelledCal.time = sdf.parse(order.order_status.created_at)
                    val dayFullMonthFormat = SimpleDateFormat("dd MMMM")
                    val cancelledOrderOn = cancelledCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) +
                            ", " + dayFullMonthFormat.format(
                        cancelledCal.time
                    )
                    etaTv.text = ("On $cancelledOrderOn")

                    trackOrReOrderBtn.text = "Re order"
                    downloadInvoice.visibility = View.GONE
                    trackOrReOrderBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
                    trackOrReOrderBtn.setBackgroundResource(R.drawable.button_round_reorder)

                    // For cash on delivery the refund section appears only when refund details
                    // exist. For other modes it is always shown, and setRefundStatus falls to its
                    // failed case when refund_detail is null.
                    run {
                        if (order.payment_mode == "cod") {
                            if (order.refund_detail != null) {
                                setRefundStatus(order.refund_detail, cancelledOrderOn)
                                refundLayout.visibility = View.VISIBLE

                            } else {
                                refundLayout.visibility = View.GONE
                                line1.visibility = View.GONE
                            }
                        } else {
                            setRefundStatus(order.refund_detail, cancelledOrderOn)
                            refundLayout.visibility = View.VISIBLE
                        }
                    }
                    cancellationInfo.visibility = View.GONE
                    cancelOrder.visibility = View.GONE
                    helpRefund.visibility = View.VISIBLE
                    help.visibility = View.GONE

                    line2.visibility = View.GONE
                    line3.visibility = View.VISIBLE
                    line4.visibility = View.GONE
                }

                "Delivered" -> {
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.green))
                    orderStatusTv.text = "Delivered"

                    // The delivery date comes from order_status.created_at. getInfluencerInfo may
                    // later replace the sub-text with a message naming the creator's store.
                    val deliveredCal = Calendar.getInstance()
                    deliveredCal.time = sdf.parse(order.order_status.created_at)
                    val dayFullMonthFormat = SimpleDateFormat("dd MMMM")
                    val deliveredOn = deliveredCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) +
                            ", " + dayFullMonthFormat.format(
                        deliveredCal.time
                    )
                    etaTv.text = ("On $deliveredOn")

                    orderStatusIcon.setImageResource(R.drawable.ic_delivered)
                    cancellationTimeRemaining.text = "Your order was delivered!"
                    cancellationTimeRemainingSubText.text = "Thanks for ordering. "

                    trackOrReOrderBtn.text = "Re order"
                    trackOrReOrderBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
                    trackOrReOrderBtn.setBackgroundResource(R.drawable.button_round_reorder)

                    run {
                        cancelOrder.alpha = 0.4f
                        cancelOrder.isEnabled = false
                    }
                }
            }
        }


        // The back arrow and onBackPressed return the same result, so the caller always learns
        // whether this screen cancelled the order.
        backBtn.setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("orderCancelled", orderCancelled)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        help.setOnClickListener {
            getHelp()
        }

        helpRefund.setOnClickListener {
            getHelp()
        }


        cancelOrder.setOnClickListener {
            inflateCancellationReasonBottomSheet()
        }

        // The button's text, set by the status branches or by a successful cancel, picks the
        // action: any text other than "Re order" opens the tracking sheet.
        trackOrReOrderBtn.setOnClickListener {
            if (trackOrReOrderBtn.text != "Re order") {
                initDeliveryStatusDialog(order)
            } else {

                // A match needs both the same catalog id and the same variant id. The flag is
                // reset only when the cart list is non-empty.
                if (cartItems?.isNotEmpty() == true) {
                    isAddedToCart = false
                    for (item in cartItems!!) {
                        if (item.catalog_id == order.items.catalog_id) {
                            if (order.items.variant_id == item.variant_id) {
                                isAddedToCart = true
                                break
                            }
                        }
                    }
                }
                if (isAddedToCart) {
                    Toast.makeText(this, "Item already in cart", Toast.LENGTH_SHORT).show()
                } else {
                    val catalogid = order.items.catalog_id
                    val productDetailsViewModel =
                        ViewModelProvider(this).get(ProductDetailsViewModel::class.java)

                    // Adds the ordered quantity of the same variant back to the cart, with the
                    // journey's creator id (empty when unset) as the source. Only a successful
                    // response opens the cart; a failed one shows nothing.
                    productDetailsViewModel.addToCart(
                        token!!,
                        AddToCartRequestBody(
                            catalogid,
                            userId!!,
                            order.items.quantity,
                            order.items.variant_id,
                            AddToCartRequestBody.Source(
                                sharedPreference.getJourneyData(
                                    this,
                                    "creator_id"
                                ) ?: "",
                                "creator_store"
                            )
                        )
                    ).observe(this) {
                        if (it.success) {
                            startActivity(Intent(this, CartActivity::class.java))
                        }
                    }
                }
            }
        }

        // Opens the creator's store page with the id known so far. Before a creator id is known,
        // the tap is ignored.
        visitStoreTv.setOnClickListener {
            if (creatorId != null) {
                val intent = Intent(this, InfluencerBrandProfileActivity::class.java)
                intent.putExtra("source", "ordersPage")
                intent.putExtra("type", "influencer")
                intent.putExtra("id", creatorId)
                startActivity(intent)
            }
        }
        // Payable total is grandTotalInt − totalDiscount, formatted with two decimals.
        val rupeeSymbol = resources.getString(R.string.rupee_symbol)
        grandTotalTv.text = "$rupeeSymbol" + "${
            DecimalFormat("#,##,###.00").format(
                (grandTotalInt?.minus(
                    totalDiscount
                ))
            )
        }"
        // Must stay after every price field has been computed, because the sheet copies those
        // fields into its views only once.
        inflatePriceDetailsBottomSheet()
    }

    /**
     * Maps refund status codes to an icon and text. "success" means completed, "unrequested" means
     * received, and "initiated" or "requested" means processing with a 3–7 working-day note.
     * Anything else, including a null detail or a null code, shows as failed.
     */
    private fun setRefundStatus(
        refundDetail: GetOrderListResponse.RefundDetail?,
        cancelledOrderOn: String
    ) {

        when (refundDetail?.status?.code) {
            "success" -> {
                refundInitiatedIcon.setImageResource(R.drawable.ic_refund_completed)
                refundStatusTv.text = "Refund completed"
                refundStatusSubTv.visibility = View.GONE
            }
            "unrequested" -> {
                refundInitiatedIcon.setImageResource(R.drawable.ic_refund_initiated)
                refundStatusTv.text = "Refund Request Received"
                refundStatusSubTv.visibility = View.GONE
            }
            "initiated", "requested" -> {
                refundInitiatedIcon.setImageResource(R.drawable.ic_refund_initiated)
                refundStatusTv.text = "Refund Processing"
                refundStatusSubTv.text = "Expected in 3-7 working days"
            }
            else -> {
                refundInitiatedIcon.setImageResource(R.drawable.ic_refund_failed)
                refundStatusTv.text = "Refund failed"
                refundStatusSubTv.text = "Uh Oh! The process was unsuccessful"
            }
        }
    }

    /**
     * Opens an email composer addressed to the support mailbox, with the order id as the subject.
     * When no app can handle the intent, nothing happens and the user gets no feedback.
     */
    private fun getHelp() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:support@shop.example") // only email apps should handle this

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@shop.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Order Id : ${order.order_id}")

        // resolveActivity returns null when no installed app matches, which keeps startActivity
        // from throwing ActivityNotFoundException.
        if (emailIntent.resolveActivity(packageManager) != null) {
            Log.d(this::class.java.name, "onGetHelpSelected: sending intent to app")
            startActivity(emailIntent)
        }
    }

    /**
     * Runs only for orders with a source and starts two independent requests: one for the creator
     * profile and one for the creator's catalog ids at page 0. A successful profile response
     * reveals the creator section and stores the username and id as journey data, so later screens
     * attribute actions to this creator. Orders without a source hide the creator layout.
     */
    private fun getInfluencerInfo() {

        val pebbleViewModel = ViewModelProvider(this).get(PebbleViewModel::class.java)

        if (order.items.source != null) {
            val influencerInfo = pebbleViewModel.getInfluencerInfo(order.items.source.id, token!!)
            influencerInfo.observe(this) {
                if (it.success) {
                    line8.visibility = View.VISIBLE
                    creatorLayout.visibility = View.VISIBLE
                    sharedPreference.setJourneyData(
                        this,
                        "creator_username",
                        it.payload?.username
                    )
                    sharedPreference.setJourneyData(this, "creator_id", order.items.source.id)
                    creatorId = order.items.source.id
                    val orderUtil = OrderUtil()
                    orderUtil.init()

                    // Exceptions thrown while starting the image load are swallowed, and the
                    // picture then stays as it was.
                    try {
                        val img = Glide.with(this)
                            .load(it.payload?.profile_image?.src)
                        img.into(creatorProfilePic)
                    } catch (e: Exception) {
                    }

                    val orderPayloads = orderUtil.map
                    val itemStatus: String? = orderPayloads[order.order_status.code]

                    // Only for delivered orders, this replaces the "Thanks for ordering." sub-text
                    // set in onCreate with one naming the creator. Because it arrives
                    // asynchronously, it overwrites the earlier text.
                    if (itemStatus == "Delivered") {
                        cancellationTimeRemainingSubText.text =
                            Html.fromHtml(
                                "Thanks for ordering from <b>" + it.payload?.name + "</b>'s store."
                            )
                    }
                    creatorUsername.text = it.payload?.name


                }
            }

            influencerBrandViewModel.getCatalogByInfluencerIds(
                token,
                order.items.source.id,
                0
            )
                .observe(this) {
                    // A failed or empty response hides the products list but keeps the creator
                    // header.
                    if (it.success && it.payload != null) {
                        getProductsFromUrl(it.payload)
                    } else {
                        creatorProductsRv.visibility = View.GONE
                    }
                }

        } else {
            creatorLayout.visibility = View.GONE

        }
    }

    /**
     * Builds a query with one "id=" parameter per catalog id, capped at the first 20, each
     * followed by "&". For example, ids a and b give "app/catalog/basic?id=a&id=b&", and an empty
     * list leaves just "app/catalog/basic?".
     */
    private fun getProductsFromUrl(it: List<String>) {
        var getCatalogUrl = "app/catalog/basic?"

        if (it.size <= 20) {
            for (catId in it) {
                getCatalogUrl += "id=$catId&"
            }
        } else {
            for (i in 0 until 20) {
                getCatalogUrl += "id=${it[i]}&"
            }
        }

        // The wishlist request and the catalog request run independently, and either may return
        // first. The adapter gets the wishlist by reference and the products through addAll.
        categoryLevel3ViewModel.getWishListV2(token!!, userId!!).observe(this) {
            if (it.success) {
                wishlist = it.payload
                creatorProductsAdapter.wishlist = it.payload
            }
        }

        categoryLevel3ViewModel.getCatalogByIds(
            getCatalogUrl
        ).observe(this) {
            if (it.success && it.payload != null) {
                // Appends rather than replaces, so every successful response adds rows.
                creatorProductsAdapter.dataSet.addAll(it.payload)
                creatorProductsAdapter.notifyDataSetChanged()
            } else {
                creatorProductsRv.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up each lateinit view in activity_order_details and attaches an empty products
     * adapter, which getProductsFromUrl fills later. Views inside the bottom sheets are not looked
     * up here.
     */
    private fun bindViews() {
        grandTotalTv = findViewById(R.id.total_amount_value)
        deliveryAddTv = findViewById(R.id.delivery_address_tv)
        savedAmountTV = findViewById(R.id.saved_amount_tv)
        orderImage = findViewById(R.id.order_image)
        orderName = findViewById(R.id.order_name)
        orderSize = findViewById(R.id.order_size)
        brandName = findViewById(R.id.brand_name_tv)
        orderPlacedDate = findViewById(R.id.order_placed_date)
        paymentMode = findViewById(R.id.payment_mode_tv)
        userNameTv = findViewById(R.id.user_name_tv)
        refundStatusTv = findViewById(R.id.refund_status)
        refundStatusSubTv = findViewById(R.id.refund_sub_tv)
        contactInfoTv = findViewById(R.id.userinfo_tv)
        etaTv = findViewById(R.id.delivery_date_tv)
        orderIdTv = findViewById(R.id.order_id)
        backBtn = findViewById(R.id.back_btn)
        creatorProfilePic = findViewById(R.id.creator_profile_pic)
        creatorUsername = findViewById(R.id.creator_username)
        visitStoreTv = findViewById(R.id.visit_creator_store_tv)
        downloadInvoice = findViewById(R.id.download_invoice_tv)
        orderStatusTv = findViewById(R.id.status_tv)
        helpRefund = findViewById(R.id.need_help_refund_layout)
        help = findViewById(R.id.need_help_layout)
        orderStatusIcon = findViewById(R.id.imageView14)
        refundInitiatedIcon = findViewById(R.id.refund_initiated_icon)
        creatorProductsRv = findViewById(R.id.creator_products_rv)
        creatorProductsAdapter = CreatorProductsAdapter(
            this,
            ArrayList<GetCatalogByIdsResponse.Payload>(),
            this,
            null
        )
        creatorProductsRv.adapter = creatorProductsAdapter
        cancellationTimeRemaining = findViewById(R.id.cancellation_time_remaining_tv)
        cancellationTimeRemainingSubText = findViewById(R.id.info_tv)
        refundLayout = findViewById(R.id.refund_initiated_layout)
        cancellationInfo = findViewById(R.id.cancellation_info_layout)
        trackOrReOrderBtn = findViewById(R.id.track_or_reorder_tv)
        cancelOrder = findViewById(R.id.cancel_order_layout)
        creatorLayout = findViewById(R.id.source_creator_layout)
        line1 = findViewById(R.id.line1)
        line2 = findViewById(R.id.line2)
        line3 = findViewById(R.id.line3)
        line4 = findViewById(R.id.line4)
        line5 = findViewById(R.id.line5)
        line7 = findViewById(R.id.line7)
        line8 = findViewById(R.id.line8)
    }


    /**
     * Public and takes a View, the shape of an XML onClick handler. Opens the product page for the
     * ordered catalog and brand.
     */
    fun onOrderClicked(view: View) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        intent.putExtra("id", order.items.catalog_id)
        intent.putExtra("brandId", order.brand_info.id)
        startActivity(intent)
    }


    //******************************Downloading Invoice******************************************

    fun onDownloadInvoiceClicked(view: View) {
        // Up to API 28, writing into the public Downloads directory needs WRITE_EXTERNAL_STORAGE.
        // From API 29, DownloadManager can write there without it, so the download starts
        // directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (hasExternalStoragePermission()) {
                downloadPdf()
            } else {
                requestPermission()
            }
        } else {
            downloadPdf()
        }
    }

    private fun hasExternalStoragePermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests only the permission not yet granted, with request code 0, which
     * onRequestPermissionsResult matches. If the user denies it, no download starts and no message
     * is shown.
     */
    private fun requestPermission() {
        val permissionsToRequest = mutableListOf<String>()
        if (!hasExternalStoragePermission()) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toTypedArray(),
                0
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts one download per granted entry. Only one permission is ever requested, so at most
        // one download starts.
        if (grantResults.isNotEmpty() && requestCode == 0) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    downloadPdf()
                }
            }
        }
    }

    override fun onBackPressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("orderCancelled", orderCancelled)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Enqueues the invoice PDF with DownloadManager. The URL uses order.id, while the file name
     * and title use order_id. The system service does the transfer and shows a notification when
     * done. Any exception while building or enqueueing the request, such as a null token, ends in
     * an error toast instead.
     */
    private fun downloadPdf() {
        try {
            val fileName: String
            val downloadUrl: String
            val file: String
            val titleName: String

            file = Environment.DIRECTORY_DOWNLOADS
            fileName = "shop-${order.order_id}.pdf"
            titleName = "shop-${order.order_id}.pdf"
            downloadUrl =
                "https://orders.shop.example//v2/order/invoice/download?order_id=${order.id}"

            val mUri = Uri.parse(downloadUrl)

            // The session token goes into the Authorization header of the request that
            // DownloadManager sends, and the file is saved in the public Downloads directory.
            val mRequest = DownloadManager.Request(mUri)
                .addRequestHeader("Authorization", token!!)
                .setTitle(titleName)
                .setMimeType("application/pdf")
                .setAllowedOverMetered(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    file,
                    fileName
                )

            Toast.makeText(this, "Downloading receipt...", Toast.LENGTH_SHORT).show()

            val mdownloadManager =
                getSystemService(
                    Context.DOWNLOAD_SERVICE
                ) as DownloadManager
            mdownloadManager.enqueue(mRequest)


        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Receipt can't be downloaded right now. Please try again.",
                Toast.LENGTH_SHORT
            ).show()
        }


    }

    //******************************Price details bottom sheet******************************************

    fun onClickPriceDetails(view: View) {
        // Shows the sheet prepared in onCreate, so its figures are the values from when it was
        // built.
        priceDetailsDialog?.show()
    }

    //******************************cancellation reason bottom sheet******************************************

    private fun inflateCancellationReasonBottomSheet() {
        // Each call inflates a new sheet and points cancel, the reason EditText and the refund
        // views at it, so onReasonSelected and validateCancelButton act on the latest sheet.
        val layoutInflater = LayoutInflater.from(this)
        val view = layoutInflater.inflate(R.layout.bottomsheet_cancellation_reasons, null)
        cancellationReasonDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        cancellationReasonDialog?.setContentView(view)

        reasonForCancellationEt = view.findViewById<EditText>(R.id.reason_for_cancellation_et)
        noRefundWarningTv = view.findViewById(R.id.textView14)
        refundAmountTv = view.findViewById(R.id.amount_text_view)
        val viewPolicy = view.findViewById<TextView>(R.id.view_policy_tv)
        cancel = view.findViewById<Button>(R.id.cancel_button)
        val cancellationReasonsRv = view.findViewById<RecyclerView>(R.id.cancellation_reasons_rv)

        // For cash on delivery the refund shows as zero with a warning. Otherwise the refund
        // equals the payable total, grandTotalInt − totalDiscount.
        if (order.payment_mode == "cod") {
            noRefundWarningTv?.visibility = View.VISIBLE
            refundAmountTv?.text = "${resources.getString(R.string.rupee_symbol)}" + "0"
        } else {
            refundAmountTv?.text = "${resources.getString(R.string.rupee_symbol)}" + "${
                DecimalFormat("#,##,###.00").format(
                    (grandTotalInt?.minus(
                        totalDiscount
                    ))
                )
            }"
        }


        // onReasonSelected matches the last entry's text exactly to show the free-text field, so
        // changing its wording here means changing it there too.
        val arrayReasons = arrayListOf<String>(
            "Incorrect size ordered", "Product not required anymore", "Cash Issue",
            "Ordered by mistake", "Wants to change style/color", "Delayed delivery Cancellation",
            "Duplicate Order", "Other (please specify)"
        )

        cancellationReasonsRv.adapter = CancellationReasonsAdapter(this, arrayReasons, this)
        // Sets the button's first state from whatever reasonForCancellation already holds.
        validateCancelButton()

        // Shows progress on the button, then cancels only this order item with the chosen reason.
        // On success the layout is made to match the "Cancelled" branch of onCreate, using today's
        // date, and orderCancelled is set. On failure the button is restored and an error toast
        // shows, and the sheet stays open.
        cancel?.setOnClickListener {
            LoadingButton.showProgress(cancel!!, "Continue")

            ordersViewModel.cancelOrderItem(
                token!!, CancelOrderRequest(
                    item_id = order.items.id,
                    reason = reasonForCancellation
                )
            ).observe(this) {
                if (it.success) {
                    LoadingButton.hideProgress(cancel!!, "Continue")

                    orderCancelled = it.success
                    Toast.makeText(this, "Order Cancelled!", Toast.LENGTH_SHORT).show()
                    orderStatusTv.setTextColor(ContextCompat.getColor(this, R.color.red))
                    orderStatusTv.text = "Cancelled"

                    val cal = Calendar.getInstance()
                    val dayFullMonthFormat = SimpleDateFormat("dd MMMM")
                    val cancelledOn =
                        cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) +
                                ", " + dayFullMonthFormat.format(
                            cal.time
                        )
                    etaTv.text = ("On $cancelledOn")

                    trackOrReOrderBtn.text = "Re order"
                    trackOrReOrderBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
                    trackOrReOrderBtn.setBackgroundResource(R.drawable.button_round_reorder)

                    // The refund section shows "Refund Request Received" without any refund
                    // details from the server. For cash on delivery it is hidden again just below.
                    refundLayout.visibility = View.VISIBLE
                    refundInitiatedIcon.setImageResource(R.drawable.ic_refund_initiated)
                    refundStatusTv.text = "Refund Request Received"
                    refundStatusSubTv.visibility = View.GONE

                    cancellationInfo.visibility = View.GONE
                    cancelOrder.visibility = View.GONE
                    helpRefund.visibility = View.VISIBLE
                    help.visibility = View.GONE

                    line2.visibility = View.GONE
                    line3.visibility = View.VISIBLE
                    line4.visibility = View.GONE
                    if (order.payment_mode == "cod") {
                        refundLayout.visibility = View.GONE
                        line1.visibility = View.GONE
                    }
                    cancellationReasonDialog?.dismiss()

                } else {
                    LoadingButton.hideProgress(cancel!!, "Continue")
                    Toast.makeText(this, "There was an error.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        cancellationReasonDialog?.show()

    }

    /**
     * The button is enabled and orange only when a reason is non-empty; otherwise it is gray and
     * disabled.
     */
    private fun validateCancelButton() {
        if (reasonForCancellation == "") {
            cancel?.isEnabled = false
            cancel?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.gray)

        } else {
            cancel?.isEnabled = true
            cancel?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.orange)
        }
    }

    /**
     * Copies the price fields into a new sheet once. The MRP row is grandTotalInt, the
     * retail-discount row hides when that discount is 0, the coupon rows follow appliedCouponValue
     * and appliedCouponName, and the grand total is grandTotalInt − totalDiscount. Later changes
     * to these fields do not reach the sheet.
     */
    private fun inflatePriceDetailsBottomSheet() {
        val layoutInflater = LayoutInflater.from(this)
        val view = layoutInflater.inflate(R.layout.bottomsheet_price_details, null)
        priceDetailsDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        priceDetailsDialog?.setContentView(view)

        val doneBtn = view.findViewById<TextView>(R.id.checkout_tv)

        val bsMrpTV = view.findViewById<TextView>(R.id.bs_mrp_tv)
        val retailDiscountTV = view.findViewById<TextView>(R.id.discount_mrp_tv)

        val grandTotalTv = view.findViewById<TextView>(R.id.bs_grand_total_tv)
        val couponNameTv = view.findViewById<TextView>(R.id.coupon_name_tv)
        val couponValueTv = view.findViewById<TextView>(R.id.coupon_value_tv)
        val couponValueLayout = view.findViewById<LinearLayout>(R.id.coupon_value_layout)
        val couponNameLayout = view.findViewById<LinearLayout>(R.id.coupon_name_layout)
        val retailLayout = view.findViewById<LinearLayout>(R.id.retail_discount_layout)

        bsMrpTV.text =
            "${resources.getString(R.string.rupee_symbol)}${
                DecimalFormat("#,##,###.00").format(
                    grandTotalInt
                )
            }"

        if (appliedCouponValue != null) {
            couponNameLayout.visibility = View.VISIBLE
            couponValueLayout.visibility = View.VISIBLE

            // The coupon rows hide only when there is no coupon value or the name is exactly
            // empty; a null name passes this check.
            if (appliedCouponName != "") {
                couponValueTv.text = appliedCouponValue
                couponNameTv.text = appliedCouponName
            } else {
                couponNameLayout.visibility = View.GONE
                couponValueLayout.visibility = View.GONE
            }

        } else {
            couponNameLayout.visibility = View.GONE
            couponValueLayout.visibility = View.GONE
        }

        if (retailDiscount != 0) {
            retailDiscountTV.text =
                "- ${resources.getString(R.string.rupee_symbol)}${
                    DecimalFormat("#,##,###.00").format(retailDiscount)
                }"
        } else {
            retailLayout.visibility = View.GONE
        }

        val rupeeSymbol = resources.getString(R.string.rupee_symbol)
        grandTotalTv.text = "$rupeeSymbol" + "${
            DecimalFormat("#,##,###.00").format(
                (grandTotalInt?.minus(
                    totalDiscount
                ))
            )
        }"

        doneBtn.text = "Done"
        doneBtn.setOnClickListener {
            // Hides the sheet by setting its behaviour state rather than calling dismiss.
            priceDetailsDialog?.behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Called by the reasons list. Choosing "Other (please specify)" clears the reason and reveals
     * the EditText, whose watcher copies each edit into reasonForCancellation and checks the
     * button again. Any other choice takes the row text as the reason and hides the field.
     */
    override fun onReasonSelected(holder: CancellationReasonsAdapter.CancellationReasonViewHolder) {
        if (holder.cancellationReasonTv.text == "Other (please specify)") {
            reasonForCancellation = ""
            cancel?.isEnabled = false
            cancel?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.gray)

            reasonForCancellationEt?.visibility = View.VISIBLE
            reasonForCancellationEt?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    reasonForCancellation = s?.toString() ?: ""
                    validateCancelButton()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })

        } else {
            reasonForCancellation = holder.cancellationReasonTv.text.toString()
            reasonForCancellationEt?.visibility = View.GONE
            validateCancelButton()
        }
    }

    /**
     * Opens product details through wishlistResponse so that wishlist changes made there come
     * back. The current map, and whether this product is in it, are sent only once a wishlist has
     * loaded.
     */
    override fun onProductsSelected(payload: GetCatalogByIdsResponse.Payload) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        intent.putExtra("source", "creator_store")
        intent.putExtra("id", payload.id)
        intent.putExtra("brandId", payload.brand_id)
        if (wishlist != null) {
            intent.putExtra("wishlistedItems", wishlist!!)
            intent.putExtra("wishlisted", wishlist!!.containsKey(payload.id))
        }
        wishlistResponse.launch(intent)
    }

    /**
     * Registered as a property initializer, so registration happens when the activity is
     * constructed, before it starts, as the Activity Result API requires. An OK result with data
     * replaces the wishlist with the returned map and redraws the list.
     */
    private val wishlistResponse =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.data != null) {
                    wishlist =
                        result.data?.getSerializableExtra("wishlistMap") as HashMap<String, GetWishListV2Response.Payload>
                    creatorProductsAdapter.wishlist = wishlist
                    creatorProductsAdapter.notifyDataSetChanged()
                }
            }
        }

    /**
     * Toggles the product's wishlist state and returns the map the adapter should keep. The heart
     * icon changes at once, but the map changes only when the server call succeeds. Because the
     * returned map is that same object, the adapter sees the change later. A failed call leaves
     * the map untouched while the icon stays toggled.
     */
    override fun onWishListClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: CreatorProductsAdapter.CreatorProductsViewHolder,
        wishList: HashMap<String, GetWishListV2Response.Payload>?
    ): HashMap<String, GetWishListV2Response.Payload>? {
        // If the product is in the map, it is removed: an outlined heart tinted black and a delete
        // request. Otherwise it is added: a filled heart and an add request whose source is the
        // creator store.
        if (wishList != null) {
            wishlist = wishList
            return if (wishList.containsKey(payload.id)) {
                holder.imageViewLike.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_heart_border
                    )
                )
                holder.imageViewLike.drawable.setTint(
                    ContextCompat.getColor(
                        this,
                        R.color.black
                    )
                )
                categoryLevel3ViewModel.deleteFromWishList(
                    token!!,
                    AddToWishListRequest(
                        payload.id, userId!!
                    )
                ).observe(this) {
                    if (it.success) {
                        wishList.remove(payload.id)
                    }
                }
                wishList

            } else {
                holder.imageViewLike.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_heart_filled
                    )
                )
                categoryLevel3ViewModel.addToWishListV2(
                    token!!,
                    AddToWishListRequestV2(
                        userId!!, AddToWishListRequestV2.WishListCatalog(
                            catalog_id = payload.id,
                            source = AddToWishListRequestV2.Source(
                                id = creatorId ?: "",
                                type = "creator_store"
                            )
                        )
                    )
                ).observe(this) {
                    if (it.success) {
                        wishList[payload.id] =
                            GetWishListV2Response.Payload(catalog_id = payload.id, source = null)
                    }
                }
                wishList
            }
        } else {
            // With no map yet, a new one already holding this product is returned at once. On
            // success the item goes into the activity's wishlist if one exists by then; otherwise
            // that new map becomes the wishlist.
            holder.imageViewLike.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_heart_filled
                )
            )
            val newWishListMap = hashMapOf(
                payload.id to GetWishListV2Response.Payload(
                    catalog_id = payload.id,
                    source = null
                )
            )

            categoryLevel3ViewModel.addToWishListV2(
                token!!,
                AddToWishListRequestV2(
                    userId!!, AddToWishListRequestV2.WishListCatalog(
                        catalog_id = payload.id,
                        source = AddToWishListRequestV2.Source(
                            id = creatorId ?: "",
                            type = "creator_store"
                        )
                    )
                )
            ).observe(this) {
                if (it.success) {
                    (wishlist ?: newWishListMap.also { wishlist = it }).put(payload.id, GetWishListV2Response.Payload(catalog_id = payload.id, source = null))
                }
            }
            return newWishListMap
        }
    }

    override fun onDeleteClicked(
        payload: GetCatalogByIdsResponse.Payload,
        holder: CreatorProductsAdapter.CreatorProductsViewHolder,
        position: Int
    ) {

    }

    //*********************************delivery status bottom sheet*********************************

    private fun initDeliveryStatusDialog(item: OrderItem) {
        // Each tap builds a new tracking sheet. Entries of order_status_history are applied in
        // list order: each known code marks its own step as current (orange, with its date) and
        // the earlier steps as done (green). A later entry therefore turns the previous current
        // step green while its date stays shown. "delivered" only changes the heading, and codes
        // not listed are ignored.
        Log.d("status-of", item.toString())
        val layoutInflater = LayoutInflater.from(this)
        val view = layoutInflater.inflate(R.layout.bottomsheet_delivery_status, null)
        deliveryStatusDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        deliveryStatusDialog?.setContentView(view)

        val orderIdTv = view.findViewById<TextView>(R.id.textViewTrackID)
        val courierPartnerHeadingTv = view.findViewById<TextView>(R.id.courier_partner_tv)
        val trackingIdHeadingTv = view.findViewById<TextView>(R.id.tracking_id_heading)
        val courierPartnerTv = view.findViewById<TextView>(R.id.tv_TO)
        val copyTrackingIdIv = view.findViewById<ImageView>(R.id.copy_tracking_id_iv)

        val initiatedIcon = view.findViewById<ImageView>(R.id.imageViewInitiated)
        val confirmedIcon = view.findViewById<ImageView>(R.id.imageViewConfirmed)
        val readyToShipIcon = view.findViewById<ImageView>(R.id.imageViewReadyToShip)
        val shippedIcon = view.findViewById<ImageView>(R.id.imageViewShipped)
        val outForDeliveryIcon = view.findViewById<ImageView>(R.id.imageViewOFD)
        val deliveredIcon = view.findViewById<ImageView>(R.id.imageViewDelivered)
        val showShippingSubState = view.findViewById<ImageView>(R.id.show_shipping_sub_states)

        val initiatedItemDate = view.findViewById<TextView>(R.id.textViewOrderPlacedDateInitiated)
        val confirmedItemDate = view.findViewById<TextView>(R.id.textViewOrderPlacedDateConfirmed)
        val readyToShipItemDate =
            view.findViewById<TextView>(R.id.textViewOrderPlacedDateReadyToShip)
        val shippedItemDate = view.findViewById<TextView>(R.id.textViewOrderPlacedDateShipped)
        val outForDeliveryItemData = view.findViewById<TextView>(R.id.textViewOrderPlacedDateOFD)
        val deliveredItemDate = view.findViewById<TextView>(R.id.textViewOrderPlacedDateDelivered)


        val textViewInitiatedDesc = view.findViewById<TextView>(R.id.textViewInitiated)
        val textViewConfirmedDesc = view.findViewById<TextView>(R.id.textViewConfirmed)
        val textViewReadyToShipDesc = view.findViewById<TextView>(R.id.textViewReadyToShip)
        val textViewShippedDesc = view.findViewById<TextView>(R.id.textViewShipped)
        val textViewOFDDesc = view.findViewById<TextView>(R.id.textViewOFD)
        val textViewDeliveredDesc = view.findViewById<TextView>(R.id.textViewDelivered)
        val shippedLayout = view.findViewById<ConstraintLayout>(R.id.shipped_layout)
        val linearLayout = view.findViewById<LinearLayout>(R.id.top_layout_DS)

        val subStatesRv = view.findViewById<RecyclerView>(R.id.shipping_sub_states_rv)
        // Only "shipped" entries feed the expandable sub-state list.
        val shippedHistory: List<GetOrderListResponse.OrderStatusHistory> =
            item.order_status_history.filter { it.code == "shipped" }


        subStatesRv.adapter = ShippingSubStatesAdapter(shippedHistory)

        val deliveryDate = linearLayout.findViewById<TextView>(R.id.textViewDate)
        val timeOfDelivery = linearLayout.findViewById<TextView>(R.id.time_of_delivery)
        val etaTv = linearLayout.findViewById<TextView>(R.id.tv_estimated_delivery)

        orderIdTv.text = "#${item.order_id}"

        // Copies the tracking id only when one exists; otherwise the tap does nothing. The icon
        // itself becomes visible only through showCourierAndTrackingId.
        copyTrackingIdIv.setOnClickListener {
            if (item.tracking_id != null) {
                val copyToClipBoardString = item.tracking_id
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text", copyToClipBoardString)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Tracking ID copied.", Toast.LENGTH_SHORT).show()
            }
        }

        for (itemStatus in item.order_status_history) {
            when (itemStatus.code) {
                "initiated" -> {
                    initOrderCurrentStatus(
                        initiatedIcon,
                        textViewInitiatedDesc,
                        initiatedItemDate,
                        itemStatus.created_at
                    )
                }
                "confirmed" -> {
                    initOrderPriorStatus(initiatedIcon, textViewInitiatedDesc)
                    initOrderCurrentStatus(
                        confirmedIcon,
                        textViewConfirmedDesc,
                        confirmedItemDate,
                        itemStatus.created_at
                    )
                }
                "tracking-id-generated" -> {
                    initOrderPriorStatus(initiatedIcon, textViewInitiatedDesc)
                    initOrderPriorStatus(confirmedIcon, textViewConfirmedDesc)


                    // Courier and tracking details appear only when both tracking_id and
                    // courier_name are present. showCourierAndTrackingId then puts the tracking id
                    // into the view that first showed the order id.
                    if (item.tracking_id != null && item.courier_name != null) {
                        showCourierAndTrackingId(
                            item,
                            courierPartnerHeadingTv,
                            orderIdTv,
                            trackingIdHeadingTv,
                            courierPartnerTv,
                            copyTrackingIdIv
                        )
                    }

                    initOrderCurrentStatus(
                        readyToShipIcon,
                        textViewReadyToShipDesc,
                        readyToShipItemDate,
                        itemStatus.created_at
                    )

                }
                "shipped" -> {
                    initOrderPriorStatus(initiatedIcon, textViewInitiatedDesc)
                    initOrderPriorStatus(confirmedIcon, textViewConfirmedDesc)
                    initOrderPriorStatus(readyToShipIcon, textViewReadyToShipDesc)
                    showShippingSubState.visibility = View.VISIBLE

                    if (item.tracking_id != null && item.courier_name != null) {
                        showCourierAndTrackingId(
                            item,
                            courierPartnerHeadingTv,
                            orderIdTv,
                            trackingIdHeadingTv,
                            courierPartnerTv,
                            copyTrackingIdIv
                        )
                    }

                    initOrderCurrentStatus(
                        shippedIcon,
                        textViewShippedDesc,
                        shippedItemDate, itemStatus.created_at
                    )

                }
                "out-for-delivery" -> {
                    initOrderPriorStatus(initiatedIcon, textViewInitiatedDesc)
                    initOrderPriorStatus(confirmedIcon, textViewConfirmedDesc)
                    initOrderPriorStatus(readyToShipIcon, textViewReadyToShipDesc)
                    initOrderPriorStatus(shippedIcon, textViewShippedDesc)
                    showShippingSubState.visibility = View.VISIBLE

                    if (item.tracking_id != null && item.courier_name != null) {
                        showCourierAndTrackingId(
                            item,
                            courierPartnerHeadingTv,
                            orderIdTv,
                            trackingIdHeadingTv,
                            courierPartnerTv,
                            copyTrackingIdIv
                        )
                    }

                    initOrderCurrentStatus(
                        outForDeliveryIcon,
                        textViewOFDDesc,
                        outForDeliveryItemData,
                        itemStatus.created_at
                    )

                }
                "delivered" -> {
                    timeOfDelivery.visibility = View.GONE
                    etaTv.text = "Order delivered on"
                }
            }
        }

        // Tapping the shipped step shows or hides the sub-state list and flips the arrow to match.
        shippedLayout.setOnClickListener {
            if (subStatesRv.visibility == View.VISIBLE) {
                showShippingSubState.setImageResource(R.drawable.ic_arrow_down_sign_to_navigate)
                subStatesRv.visibility = View.GONE
            } else {
                showShippingSubState.setImageResource(R.drawable.ic_arrow_up_sign_to_navigate)
                subStatesRv.visibility = View.VISIBLE
            }
        }


        // Same ETA calculation as in onCreate: created_at plus eta.max days.
        val etaCal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("IST")
        etaCal.time = sdf.parse(item.created_at)
        etaCal.add(Calendar.DATE, item.items.catalog_info.eta.max)
        val dayMonthFormat = SimpleDateFormat("dd MMM")
        val day = etaCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) +
                ", " + dayMonthFormat.format(
            etaCal.time
        )
        deliveryDate.text = day


        deliveryStatusDialog?.show()


    }

    /**
     * Reveals the courier and tracking headings and the copy icon, and capitalises the courier
     * name's first letter. It also replaces the order-id text in the sheet with the tracking id.
     */
    private fun showCourierAndTrackingId(
        item: OrderItem,
        courierPartnerHeadingTv: TextView,
        orderIdTv: TextView,
        trackingIdHeadingTv: TextView,
        courierPartnerTv: TextView,
        copyTrackingIdIv: ImageView
    ) {
        courierPartnerHeadingTv.visibility =
            View.VISIBLE
        trackingIdHeadingTv.visibility =
            View.VISIBLE
        var courierName = item.courier_name
        if (courierName != null && courierName.isNotEmpty()) {
            courierName = courierName[0].toString()
                .uppercase(Locale.ROOT) + courierName.substring(1)
        }
        courierPartnerTv.text = courierName
        orderIdTv.text = item.tracking_id
        copyTrackingIdIv.visibility = View.VISIBLE
    }

    /**
     * Marks a step as the current one: a check icon loaded with Glide, orange tint and text, and
     * its timestamp shown as a short weekday name, a comma and "dd MMM". The timestamp is parsed
     * with the same pattern and zone as in onCreate.
     */
    private fun initOrderCurrentStatus(
        icon: ImageView,
        textDesc: TextView,
        creationDate: TextView,
        creationDateString: String?
    ) {
        Glide.with(this).load(R.drawable.ic_round_check).into(icon)
        icon.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.orange
                )
            )
        textDesc.setTextColor(ContextCompat.getColor(this, R.color.orange))

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("IST")
        val createdCal = Calendar.getInstance()
        createdCal.time = sdf.parse(creationDateString)
        val dayMonthFormat = SimpleDateFormat("dd MMM")
        val creationDateNew = createdCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) +
                ", " + dayMonthFormat.format(
            createdCal.time
        )
        creationDate.apply {
            visibility = View.VISIBLE
            text = creationDateNew
        }
    }

    /**
     * Marks a step as already passed: the same check icon, a green tint and black text. The date
     * is left as an earlier current-status call set it.
     */
    private fun initOrderPriorStatus(
        icon: ImageView,
        textDesc: TextView
    ) {
        Glide.with(this).load(R.drawable.ic_round_check).into(icon)
        icon.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.green
                )
            )
        textDesc.setTextColor(ContextCompat.getColor(this, R.color.black))
    }


}
