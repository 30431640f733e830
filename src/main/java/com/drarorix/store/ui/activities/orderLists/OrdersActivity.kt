/*
 * Shows the signed-in user's orders as a paged list with one row per ordered item, and handles the
 * row actions that OrderListAdapter reports back. onCreate binds the views and reads the token and
 * user id from sharedPreference. When both are present it loads page zero and the cart; a scroll
 * listener then requests each later page once the list can no longer scroll down. currentPage and
 * loading control paging, cartItems feeds order details and the in-cart check, and orderCancelled
 * is set by the order-details result so that onResume reloads the list from scratch. Tracking
 * opens a bottom sheet built from the order's status history, and the rating action re-adds the
 * item to the cart; journey creator data read in onCreate is written back on every resume.
 */
package com.drarorix.store.ui.activities.orderLists

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import com.drarorix.store.R
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.order.GetOrderListRequest
import com.drarorix.store.model.order.GetOrderListResponse
import com.drarorix.store.model.order.OrderItem
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleViewModel
import com.drarorix.store.ui.activities.orderDetails.OrderDetails
import com.drarorix.store.ui.activities.orderLists.adapters.OrderListAdapter
import com.drarorix.store.ui.activities.orderLists.adapters.ShippingSubStatesAdapter
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInViewModel
import com.drarorix.store.util.HeaderUtil
import com.drarorix.store.util.sharedPreference
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the adapter's OnOptionsSelectedListener: the adapter passes itself `this`, so track,
 * open and rating taps on a row come back into the overrides at the end of this class.
 */
@Suppress("DEPRECATION", "NAME_SHADOWING")
class OrdersActivity : AppCompatActivity(),
    OrderListAdapter.OnOptionsSelectedListener {
    /**
     * Shown, and mainLayout hidden, by inflateEmptyListLayout when no order row could be loaded.
     */
    private var emptyListLayout: CoordinatorLayout? = null
    private var mainLayout: LinearLayout? = null
    var token: String? = null
    var userId: String? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: OrderListAdapter? = null
    private var deliveryStatusDialog: BottomSheetDialog? = null
    /**
     * True from the moment a page is requested until its response arrives; the scroll listener
     * requests nothing while it is set, so at most one page request is outstanding from scrolling.
     */
    private var loading = false
    private var shimmerFrameLayout: ShimmerFrameLayout? = null
    /**
     * Zero-based page index sent in GetOrderListRequest; reset to 0 on a full reload and raised by
     * one for each scroll-triggered request.
     */
    private var currentPage = 0
    /**
     * Set from the OrderDetails result and consumed in onResume, which clears it and reloads the
     * list.
     */
    private var orderCancelled = false
    /**
     * Stays null until the cart response returns a non-empty item list; every reader checks for
     * null first.
     */
    private var cartItems: ArrayList<GetCartResponse.Item>? = null
    /**
     * Result of the catalog/variant match in onAddProductRatingSelected; that method resets and
     * recomputes it only when cartItems holds items.
     */
    var isAddedToCart: Boolean = false
    /**
     * When true, back and toolbar navigation restart HomeActivity with CLEAR_TASK and NEW_TASK
     * instead of returning to the previous screen.
     */
    var fromPaymentScreen = false
    var restoreId: String? = null
    /**
     * Journey creator values as they stood in onCreate; onResume writes them back so that creator
     * data stored by the rating flow does not outlast a return to this screen.
     */
    private var oldUsername = ""
    private var oldId = ""
    /**
     * Registered as a field initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires. Only an OK result that carries
     * data updates the flag; a cancelled result leaves the previous value in place.
     */
    private val getCancellationStatus = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data: Intent? = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            orderCancelled = data.getBooleanExtra("orderCancelled", false)
        }
    }
    /**
     * Built with its constructor instead of ViewModelProvider, so every activity instance gets a
     * new one that is not retained across recreation.
     */
    val viewModel: OrderListViewModel = OrderListViewModel()
    val restoreViewModel: SignUpSignInViewModel = SignUpSignInViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this has to run before
        // super.onCreate and setContentView; the callback and overlay setting prepare the
        // container-transform shared-element exit.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        this.setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        bindViews()
        initToolbar()
        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)

        oldUsername = sharedPreference.getJourneyData(this, "creator_username") ?: ""
        oldId = sharedPreference.getJourneyData(this, "creator_id") ?: ""

        fromPaymentScreen = intent.getBooleanExtra("fromPaymentScreen", false)

        // The adapter starts with an empty list; getOrderList adds rows straight into its dataSet
        // and then notifies it.
        adapter = OrderListAdapter(this, ArrayList(), this)
        recyclerView?.adapter = adapter
        // Without both values nothing is requested, and the shimmer that bindViews started keeps
        // running, because only a list response hides it.
        if (userId != null && token != null) {
            getOrderList(true, recyclerView!!)
            getCartItem()
        }

    }

    /**
     * Loads the cart once so that order details can be handed the cart contents and the rating
     * flow can skip items that are already in the cart.
     */
    private fun getCartItem() {
        // Scoped to this activity through ViewModelProvider, so repeated calls return the same
        // CartViewModel.
        val cartViewModel = ViewModelProvider(this).get(CartViewModel::class.java)
        if (token != null) {
            val userId = sharedPreference.getUserID(this)!!
            cartViewModel.getCart(token!!, userId).observe(this) {
                // Only a successful response with a non-empty item list replaces cartItems; an
                // empty cart leaves the earlier value untouched.
                if (it.success) {
                    if (it.payload != null) {
                        val items = it.payload.items
                        if (items != null && items.isNotEmpty()) {
                            cartItems = it.payload.items as ArrayList<GetCartResponse.Item>
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors the toolbar navigation in initToolbar, so the system back key and the up arrow
     * behave the same way.
     */
    override fun onBackPressed() {
        if (fromPaymentScreen) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }

    private fun initToolbar() {
        val collapsingLayout: AppBarLayout = findViewById(R.id.collapsing_toolbar_layout)
        val toolbar: Toolbar = findViewById(R.id.toolbar)

        // The header helper is given the app bar layout together with this activity.
        val headerUtil = HeaderUtil(collapsingLayout, this, this, this)
        headerUtil.init()


        toolbar.setNavigationOnClickListener {
            if (fromPaymentScreen) {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                finish()
            }
        }

        toolbar.title = "My Orders"

        val collapsingToolbar =
            collapsingLayout.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)

        // Bold is used for the collapsed title and medium for the expanded one.
        val gilroyBoldFont = ResourcesCompat.getFont(this, R.font.gilroy_bold)
        val gilroyMediumFont = ResourcesCompat.getFont(this, R.font.gilroy_medium)
        collapsingToolbar.setCollapsedTitleTypeface(gilroyBoldFont)
        collapsingToolbar.setExpandedTitleTypeface(gilroyMediumFont)
    }


    private fun bindViews() {
        mainLayout = findViewById(R.id.main_layout)
        emptyListLayout = findViewById(R.id.empty_layout)
        recyclerView = findViewById(R.id.order_rv)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)
        // The shimmer starts as soon as the views are bound and is hidden by the first list
        // response in getOrderList.
        shimmerFrameLayout?.startShimmer()
        shimmerFrameLayout?.visibility = View.VISIBLE
    }

    /**
     * Requests one page of orders and appends the rows it yields. With shouldClearFirst true it
     * first empties the list and restarts at page 0; with false it requests currentPage, which the
     * scroll listener has already raised. Every call observes a new LiveData with this activity as
     * lifecycle owner.
     */
    private fun getOrderList(shouldClearFirst: Boolean, recyclerView: RecyclerView) {
        if(shouldClearFirst){
            // A full reload clears both the displayed views and the adapter data, so the new page
            // 0 is not shown below stale rows.
            recyclerView.removeAllViews()
            adapter?.dataSet?.clear()
            adapter?.notifyDataSetChanged()
            currentPage = 0
        }
        loading = true

        viewModel.getOrderList(
            token!!, GetOrderListRequest(
                userId!!,
                currentPage
            )
        ).observe(this) {
            // The shimmer is hidden on every response, whether it succeeded or failed.
            shimmerFrameLayout?.visibility = View.GONE
            loading = false
            // A failed next page is requested again on the next scroll to the bottom.
            if (!it.success && !shouldClearFirst) currentPage--
            if (it.success) {
                if (it.payload != null) {
                    // Orders are flattened into item rows: an order with three items and another
                    // with one produce four rows, and orders without brand_info contribute no rows
                    // at all.
                    for (payload in it.payload) {
                        for (item in payload.items) {
                            if (payload.brand_info != null) {
                                // When the order carries refund_details, its last entry (index
                                // size - 1) is attached to every item row of that order; otherwise
                                // each row takes the item's own refund_detail.
                                val orderItem = if (payload.refund_details != null) {
                                    val index = payload.refund_details.size - 1
                                    val refundDetail = payload.refund_details[index]
                                    Log.d("REFUND_DETAILS", refundDetail.toString())
                                    OrderItem(
                                        payload.billing_address, payload.brand_info,
                                        payload.created_at,
                                        payload.grand_total,
                                        payload.id,
                                        item,
                                        payload.order_id,
                                        payload.order_status,
                                        item.item_status,
                                        payload.order_status_history,
                                        item.item_status_history,
                                        payload.shipping_address,
                                        payload.total_price,
                                        payload.total_discount,
                                        payload.updated_at,
                                        item.offer_value,
                                        payload.coupon_info,
                                        item.base_price,
                                        item.retail_price,
                                        payload.payment_mode,
                                        refundDetail,
                                        payload.tracking_id,
                                        payload.courier_name
                                    )
                                } else {
                                    OrderItem(
                                        payload.billing_address, payload.brand_info,
                                        payload.created_at,
                                        payload.grand_total,
                                        payload.id,
                                        item,
                                        payload.order_id,
                                        payload.order_status,
                                        item.item_status,
                                        payload.order_status_history,
                                        item.item_status_history,
                                        payload.shipping_address,
                                        payload.total_price,
                                        payload.total_discount,
                                        payload.updated_at,
                                        item.offer_value,
                                        payload.coupon_info,
                                        item.base_price,
                                        item.retail_price,
                                        payload.payment_mode,
                                        item.refund_detail,
                                        payload.tracking_id,
                                        payload.courier_name
                                    )
                                }
                                adapter?.dataSet?.add(orderItem)
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                    // The scroll listener is attached again after every successful page, and
                    // setRecyclerViewListener clears the previous one first, so only one listener
                    // is ever active.
                    setRecyclerViewListener(recyclerView)
                }
            }
            // This check runs after every response, failed ones included, so a first page that
            // yields no rows switches the screen to the empty layout.
            if (adapter?.dataSet.isNullOrEmpty()) {
                inflateEmptyListLayout()
            }
        }
    }

    /**
     * Fills the empty-state view with fixed texts and image, wires its buttons, and swaps it in
     * for the main layout.
     */
    private fun inflateEmptyListLayout() {
        val titleTextView = emptyListLayout?.findViewById<TextView>(R.id.title_tv)
        val descriptionTextView = emptyListLayout?.findViewById<TextView>(R.id.textViewDescription)
        val imageView = emptyListLayout?.findViewById<ImageView>(R.id.imageview)
        titleTextView?.text = "You have not ordered yet."
        descriptionTextView?.text = ""
        imageView?.setImageResource(R.drawable.no_orders)
        // The shopping button opens HomeActivity and finishes this screen, so back does not return
        // to the empty list.
        emptyListLayout?.findViewById<Button>(R.id.shopping_now_btn)?.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        emptyListLayout?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            finish()
        }
        emptyListLayout?.visibility = View.VISIBLE
        mainLayout?.visibility = View.GONE
    }

    private fun setRecyclerViewListener(recyclerView: RecyclerView) {
        // Clearing first keeps listeners from piling up, since this method runs after every
        // successful page.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load the next page once the list is scrolled to the bottom
                if (!loading) {
                    // canScrollVertically(1) returning false means the list is at its bottom edge,
                    // which is the signal to request the next page.
                    if (!recyclerView.canScrollVertically(1)) {
                        currentPage++
                        getOrderList(false, recyclerView)
                    }
                }
            }
        })
    }

    /**
     * Marks a finished delivery step: a check icon with a green tint and black label text.
     */
    private fun initOrderPriorStatus(orderStatusImage: ImageView, orderStatusText: TextView) {
        Glide.with(this).load(R.drawable.ic_round_check).into(orderStatusImage)
        orderStatusImage.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green))
        orderStatusText.setTextColor(ContextCompat.getColor(this, R.color.black))
    }

    /**
     * Marks the step the order is currently at: a check icon with orange tint and orange label
     * text, plus its date shown as a short English weekday, a comma, and the day and short month.
     * A timestamp that does not match the pattern raises ParseException.
     */
    @Throws(ParseException::class)
    private fun initOrderCurrentStatus(
        orderStatusImage: ImageView,
        orderStatusText: TextView,
        dateTextView: TextView,
        createdAt: String
    ) {
        Glide.with(this).load(R.drawable.ic_round_check).into(orderStatusImage)
        orderStatusImage.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.orange))
        orderStatusText.setTextColor(ContextCompat.getColor(this, R.color.orange))
        val calendar: Calendar = Calendar.getInstance()
        // DateFormat.parse reads from the start of the text and ignores any trailing characters,
        // so extra parts after the seconds are dropped; the text is taken to be in the "IST" zone
        // and then displayed in the device's default zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.setTimeZone(TimeZone.getTimeZone("IST"))
        calendar.setTime(sdf.parse(createdAt))
        val dateFormat = SimpleDateFormat("dd MMM")
        dateTextView.visibility = View.VISIBLE
        dateTextView.text = (calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)
                + ", " + dateFormat.format(calendar.time))
    }

    /**
     * Shows the courier row and the tracking-id heading, writes the courier name with its first
     * character upper-cased (for example "abc" becomes "Abc"), and puts the tracking id in place
     * of the order id in trackIdTv.
     */
    private fun showCourierAndTrackingId(
        item: OrderItem,
        courierPartnerTv: TextView,
        trackIdTv: TextView,
        trackingIdHeading: TextView,
        trackingIdCourierPartner: TextView,
        copyTrackingIdImage: ImageView
    ) {
        courierPartnerTv.visibility = View.VISIBLE
        trackingIdHeading.visibility = View.VISIBLE
        val courierPartnerText = item.courier_name?.replaceFirstChar { char -> char.uppercase() }
        trackingIdCourierPartner.text = courierPartnerText
        trackIdTv.text = item.tracking_id
        copyTrackingIdImage.visibility = View.VISIBLE
    }

    /**
     * Builds a new bottom sheet on every call and keeps the latest one in deliveryStatusDialog.
     * The steps are marked from the order's status history, the estimated delivery date is
     * computed, and then the sheet is shown.
     */
    private fun initDeliveryStatusDialog(item: OrderItem) {
        val view: View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_delivery_status, null)
        deliveryStatusDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        deliveryStatusDialog?.setContentView(view)
        val trackIdTv = view.findViewById<TextView>(R.id.textViewTrackID)
        val courierPartnerTv = view.findViewById<TextView>(R.id.courier_partner_tv)
        val trackingIdHeading = view.findViewById<TextView>(R.id.tracking_id_heading)
        val trackingIdCourierPartner = view.findViewById<TextView>(R.id.tv_TO)
        val copyTrackingIdImage = view.findViewById<ImageView>(R.id.copy_tracking_id_iv)
        val imgViewInitiate = view.findViewById<ImageView>(R.id.imageViewInitiated)
        val imgViewConfirmed = view.findViewById<ImageView>(R.id.imageViewConfirmed)
        val imgViewReadyToShip = view.findViewById<ImageView>(R.id.imageViewReadyToShip)
        val imgViewShipped = view.findViewById<ImageView>(R.id.imageViewShipped)
        val imgViewOFD = view.findViewById<ImageView>(R.id.imageViewOFD)
        val shippedArrowIv = view.findViewById<ImageView>(R.id.show_shipping_sub_states)
        val dlInitiated: TextView = view.findViewById(R.id.textViewOrderPlacedDateInitiated)
        val dlConfirmed: TextView = view.findViewById(R.id.textViewOrderPlacedDateConfirmed)
        val dlReadyToShip: TextView = view.findViewById(R.id.textViewOrderPlacedDateReadyToShip)
        val dlShipped: TextView = view.findViewById(R.id.textViewOrderPlacedDateShipped)
        val dlOFD: TextView = view.findViewById(R.id.textViewOrderPlacedDateOFD)
        val tvInitiated: TextView = view.findViewById(R.id.textViewInitiated)
        val tvConfirmed: TextView = view.findViewById(R.id.textViewConfirmed)
        val tvReadyToShip: TextView = view.findViewById(R.id.textViewReadyToShip)
        val tvShipped: TextView = view.findViewById(R.id.textViewShipped)
        val tvOFD: TextView = view.findViewById(R.id.textViewOFD)
        val shippedLayout: ConstraintLayout = view.findViewById(R.id.shipped_layout)
        val constraintLayout = view.findViewById<LinearLayout>(R.id.top_layout_DS)
        val shippedSubStatesRv = view.findViewById<RecyclerView>(R.id.shipping_sub_states_rv)
        val dlDate: TextView = constraintLayout.findViewById(R.id.textViewDate)
        val dlTime: TextView = constraintLayout.findViewById(R.id.time_of_delivery)
        val tvEstDeliveryDate: TextView = constraintLayout.findViewById(R.id.tv_estimated_delivery)
        val orderHistoryDetail = item.order_status_history
        // Only the "shipped" history entries feed the expandable sub-state list under the shipped
        // step.
        val collectedItems: MutableCollection<GetOrderListResponse.OrderStatusHistory> = ArrayList()
        for (orderHistory in orderHistoryDetail) {
            if (orderHistory.code == "shipped")
                collectedItems.add(orderHistory)
        }
        shippedSubStatesRv.adapter = ShippingSubStatesAdapter(collectedItems.toList())
        // Shows the order id until a tracking id is available; showCourierAndTrackingId then
        // overwrites it.
        trackIdTv.text = "#${item.order_id}"

        // The copy icon becomes visible only through showCourierAndTrackingId, and it copies only
        // when a tracking id exists.
        copyTrackingIdImage.setOnClickListener {
            if (item.tracking_id != null) {
                val trackingId = item.tracking_id
                val clipboard: ClipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText("text", trackingId)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Tracking ID copied.", Toast.LENGTH_SHORT).show()
            }
        }

        // History entries are applied in list order. Each recognised code turns the steps before
        // it green and its own step orange, and later entries overwrite the views that earlier
        // ones set. For example, initiated followed by confirmed ends with initiated green and
        // confirmed orange. Unknown codes are ignored, and "delivered" changes only the heading
        // and time row, not the step icons.
        for (orderHistory in item.order_status_history) {
            when (orderHistory.code) {
                "delivered" -> {
                    dlTime.visibility = View.GONE
                    tvEstDeliveryDate.text = "Order delivered on"
                }
                "initiated" -> {
                    initOrderCurrentStatus(
                        imgViewInitiate,
                        tvInitiated,
                        dlInitiated,
                        orderHistory.created_at
                    )
                }
                "confirmed" -> {
                    initOrderPriorStatus(imgViewInitiate, tvInitiated)
                    initOrderCurrentStatus(
                        imgViewConfirmed,
                        tvConfirmed,
                        dlConfirmed,
                        orderHistory.created_at
                    )
                }
                "shipped" -> {
                    // Shipped turns all three earlier steps green, including ready-to-ship, even
                    // when no tracking-id-generated entry came before it.
                    initOrderPriorStatus(imgViewInitiate, tvInitiated)
                    initOrderPriorStatus(imgViewConfirmed, tvConfirmed)
                    initOrderPriorStatus(imgViewReadyToShip, tvReadyToShip)
                    shippedArrowIv.visibility = View.VISIBLE
                    if (item.tracking_id != null && item.courier_name != null) {
                        showCourierAndTrackingId(
                            item,
                            courierPartnerTv,
                            trackIdTv,
                            trackingIdHeading,
                            trackingIdCourierPartner,
                            copyTrackingIdImage
                        )
                    }
                    initOrderCurrentStatus(
                        imgViewShipped,
                        tvShipped,
                        dlShipped,
                        orderHistory.created_at
                    )
                }
                "out-for-delivery" -> {
                    initOrderPriorStatus(imgViewInitiate, tvInitiated)
                    initOrderPriorStatus(imgViewConfirmed, tvConfirmed)
                    initOrderPriorStatus(imgViewReadyToShip, tvReadyToShip)
                    initOrderPriorStatus(imgViewShipped, tvShipped)
                    shippedArrowIv.visibility = View.VISIBLE
                    if (item.tracking_id != null && item.courier_name != null) {
                        showCourierAndTrackingId(
                            item,
                            courierPartnerTv,
                            trackIdTv,
                            trackingIdHeading,
                            trackingIdCourierPartner,
                            copyTrackingIdImage
                        )
                    }
                    initOrderCurrentStatus(
                        imgViewOFD,
                        tvOFD,
                        dlOFD,
                        orderHistory.created_at
                    )
                }
                "tracking-id-generated" -> {
                    initOrderPriorStatus(imgViewInitiate, tvInitiated)
                    initOrderPriorStatus(imgViewConfirmed, tvConfirmed)
                    initOrderCurrentStatus(
                        imgViewReadyToShip,
                        tvReadyToShip,
                        dlReadyToShip,
                        orderHistory.created_at
                    )
                    if (item.tracking_id != null && item.courier_name != null) {
                        showCourierAndTrackingId(
                            item,
                            courierPartnerTv,
                            trackIdTv,
                            trackingIdHeading,
                            trackingIdCourierPartner,
                            copyTrackingIdImage
                        )
                    }
                }
            }
        }

        // Tapping the shipped row toggles the sub-state list and flips the arrow to match; the
        // arrow itself becomes visible only once a shipped or out-for-delivery entry has been
        // seen.
        shippedLayout.setOnClickListener {
            if (shippedSubStatesRv.visibility == View.VISIBLE) {
                shippedArrowIv.setImageResource(R.drawable.ic_arrow_down_sign_to_navigate)
                shippedSubStatesRv.visibility = View.GONE
            } else {
                shippedArrowIv.setImageResource(R.drawable.ic_arrow_up_sign_to_navigate)
                shippedSubStatesRv.visibility = View.VISIBLE
            }
        }

        // The estimated delivery date is the order creation time plus eta.max days. With eta.max
        // at 5, the date shown is five days after creation, in the same weekday, day and month
        // format used for the steps.
        val calendar: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.setTimeZone(TimeZone.getTimeZone("IST"))
        calendar.setTime(sdf.parse(item.created_at))
        // Estimated delivery date: order creation date plus the maximum ETA in days
        calendar.add(Calendar.DATE, item.items.catalog_info.eta.max)
        val dateFormat = SimpleDateFormat("dd MMM")
        dlDate.text = (calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)
                + ", " + dateFormat.format(calendar.time))

        deliveryStatusDialog?.show()
    }

    /**
     * Called by the adapter when a row's tracking action is tapped.
     */
    override fun onTrackOrderSelected(item: OrderItem) {
        initDeliveryStatusDialog(item)
    }

    /**
     * Opens the order details screen through getCancellationStatus, so a cancellation reported
     * back there triggers a reload on resume.
     */
    override fun onOrderSelected(item: OrderItem, itemView: View) {
        val intent = Intent(this, OrderDetails::class.java)
        intent.putExtra("order", item as Serializable)
        intent.putExtra("userId", userId)
        // The cart is passed only after getCartItem has stored a non-empty list; otherwise the
        // extra is left out.
        cartItems?.let { intent.putExtra("cartItems", it as Serializable) }
        getCancellationStatus.launch(intent)
    }

    /**
     * Adds the ordered item back to the cart, with the same catalog id, variant id and quantity,
     * unless an item with that catalog id and variant id is already in the cart; the cart screen
     * opens once the request succeeds. Journey creator data written here is restored by onResume.
     */
    override fun onAddProductRatingSelected(item: OrderItem) {
        val viewModelInspired = ViewModelProvider(this).get(PebbleViewModel::class.java)

        // This local ProductDetailsViewModel shadows the viewModel field (hence the NAME_SHADOWING
        // suppression), so the addToCart call below goes to it and not to the order list view
        // model.
        val viewModel: ProductDetailsViewModel =
            ViewModelProvider(this).get(ProductDetailsViewModel::class.java)

        if (item.items.source != null) {
            // Overwrites the journey creator with the item's source once the lookup returns. The
            // lookup is asynchronous, so the cart request below takes the source id directly.
            viewModelInspired.getInfluencerInfo(item.items.source.id, token!!).observe(this) {
                if (it.success) {
                    sharedPreference.setJourneyData(this, "creator_username", it?.payload?.username)
                    sharedPreference.setJourneyData(this, "creator_id", item.items.source.id)
                }
            }
        }
        // An item matches only when both catalog_id and variant_id are equal; when cartItems is
        // null or empty, no check is made.
        if(cartItems != null && cartItems!!.isNotEmpty()) {
            isAddedToCart = false
            for(cartItem in cartItems!!) {
                if(cartItem.catalog_id == item.items.catalog_id && item.items.variant_id == cartItem.variant_id) {
                    isAddedToCart = true
                    break
                }
            }
        }

        if (!isAddedToCart) {
            // Uses the item's source creator when present, else the stored journey creator, else
            // an empty creator id.
            val creatorId = item.items.source?.id ?: sharedPreference.getJourneyData(this, "creator_id") ?: ""

            // The source type is always "creator_store"; only the creator id varies.
            val addToCartRequestBody = AddToCartRequestBody(
                catalog_id = item.items.catalog_id,
                id = userId!!,
                quantity = item.items.quantity,
                variant_id = item.items.variant_id,
                source = AddToCartRequestBody.Source(creatorId, "creator_store")
            )

            viewModel.addToCart(token!!, addToCartRequestBody).observe(this) { addToCartResponse ->
                if (addToCartResponse.success) {
                    // Only a successful add opens CartActivity; a failed response gives no
                    // feedback.
                    startActivity(Intent(this, CartActivity::class.java))
                }
            }
        } else {
            Toast.makeText(this, "Item already in cart", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The stored journey creator data is written back on every resume, including the first one
     * after onCreate, where it rewrites the same values.
     */
    override fun onResume() {
        super.onResume()
        sharedPreference.setJourneyData(this, "creator_username", oldUsername)
        sharedPreference.setJourneyData(this, "creator_id", oldId)
        // After a cancellation reported by OrderDetails, the shimmer is shown again and the list
        // is rebuilt from page 0, so the cancelled order's new status appears.
        if (orderCancelled) {
            orderCancelled = false
            shimmerFrameLayout?.visibility = View.VISIBLE
            shimmerFrameLayout?.startShimmer()
            getOrderList(true, recyclerView!!)
        }
    }
}
