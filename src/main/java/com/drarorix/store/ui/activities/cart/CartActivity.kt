/*
 * Shows the shopping cart, lets the user change quantities, swap variants and apply coupons, and
 * then places and pays for the order. Each server change goes through CartViewModel and is usually
 * followed by updateCart, which reloads the cart and refreshes the shared totals, address fields,
 * coupon state and the per-line price list used for coupon checks. A payment-details bottom sheet
 * is inflated once and collects the address and a payment method through two result launchers,
 * whose callbacks write the method key into paymentMethod. The pay button checks profile, address
 * and method, then either runs the cash-on-delivery checkout through the Checkout SDK or creates
 * an order and hands it to HyperServices, a UPI app screen or the "Simpl" flow. HyperServices is
 * initiated in onCreate, and results of later process calls come back through the callback
 * registered there.
 */
package com.drarorix.store.ui.activities.cart

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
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
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.lorsalix.sdk.Checkout
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.drarorix.store.BuildConfig
import com.drarorix.store.R
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.model.ShareSimplDataRequest
import com.drarorix.store.model.UpdateCartItemRequest
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.ItemToBeBought
import com.drarorix.store.ui.activities.cart.adapters.CartProductsAdapter
import com.drarorix.store.ui.activities.cart.adapters.CartVariantAdapter
import com.drarorix.store.ui.activities.cart.adapters.CouponsAdapter
import com.drarorix.store.ui.activities.deliveryAddress.DeliveryAddressActivity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.simpl.SimplTransactionActivity
import com.drarorix.store.ui.activities.upiIntentLoading.UpiIntentLoadingActivity
import com.drarorix.store.ui.activities.userDetails.ProfileDetailsActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.drarorix.store.util.AddressUtil
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference
import `in`.juspay.hyperinteg.HyperServiceHolder
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.juspay.services.HyperServices
import java.io.Serializable
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import java.util.UUID
import org.json.JSONObject

class CartActivity : AppCompatActivity(), CartProductsAdapter.OnOptionsSelectedListener,
    CartVariantAdapter.OnVariantSelectedListener, LorsaLixPaymentListner {

    /**
     * Formatted total price from the last cart load, for example "₹1,499". It stays null until
     * updateCart succeeds. updateCart sets it in the same step as discount and grandTotal, so
     * inflatePriceDetailsBottomSheet tests only this field before it reads the two lateinit
     * strings.
     */
    private var totalPrice: String? = null
    private lateinit var discount: String
    /**
     * Grand total as display text with the ₹ prefix and locale grouping. onDecreaseQuantity also
     * parses it back to a number by stripping the rupee_symbol resource and commas, so its format
     * has to stay in step with the way updateCart builds it.
     */
    private lateinit var grandTotal: String
    private lateinit var grandTotalTv: TextView
    private lateinit var cartItemsQuantityTv: TextView
    private var shimmerFrameLayout: ShimmerFrameLayout? = null
    private lateinit var payNowOriginal: Button
    private var payNowTv: Button? = null
    private var productsRv: RecyclerView? = null
    private var selectVariantDialog: BottomSheetDialog? = null
    private var paymentDetailsDialog: BottomSheetDialog? = null
    private var priceDetailsDialog: BottomSheetDialog? = null
    /**
     * Payment-details sheet inflated once in bindViews. The address, user and payment views are
     * looked up from this view, so they exist before the dialog is first shown and keep their text
     * between showings.
     */
    private lateinit var paymentDetailsBottomSheet: View
    private lateinit var viewModel: CartViewModel
    private var contact: String? = null
    private var email: String? = null
    private var addressId: String? = null
    /**
     * Attribution source of the item whose variant is being changed. It is sent with the
     * add-to-cart request that replaces the old variant, and it is only overwritten when the
     * tapped item has a source.
     */
    private var source: AddToCartRequestBody.Source? = null
    private var token: String? = null
    private var userId: String? = null
    private lateinit var userNameTv: TextView
    private lateinit var userInfoTv: TextView
    private lateinit var addressTv: TextView
    private lateinit var paymentMethodInfoTv: TextView
    private var changeCardTv: TextView? = null
    /**
     * Variant picked in the variant sheet through onVariantSelect. Null means nothing was picked,
     * and then the done button removes nothing. It is cleared once the replacing add-to-cart call
     * answers.
     */
    private var newVariantId: String? = null
    /**
     * Selected payment method key, where the text "null" means no method is chosen. Missing intent
     * extras turned into text by toString() also become "null", so a result without a method extra
     * leaves the cart unselected. Comparisons against this key are case-sensitive, for example
     * "Simpl" with a capital S and "cod".
     */
    private var paymentMethod: String = "null"
    private lateinit var cardNumber: String
    private lateinit var cvv: String
    private lateinit var bank: String
    private lateinit var upiId: String
    private lateinit var expiryMonth: String
    private lateinit var expiryYear: String
    private var cardHolderName: String? = null
    private lateinit var paymentMethodTv: TextView
    private lateinit var paymentMethodIv: ImageView
    private lateinit var paymentDetailsGrandTotalTv: TextView
    private lateinit var applyCouponImagebutton: ImageButton
    private var priceDetailsLayout: LinearLayout? = null
    private var applyCouponLayout: LinearLayout? = null
    private val brandIds = ArrayList<String>()
    private var brandId: String? = null
    private lateinit var hyperInstance: HyperServices
    private var hypdOrderId: String? = null
    /**
     * Cart amount before any coupon, used by the coupon sheet and validateCoupons for
     * minimum-purchase checks and savings. updateCart sets it from the grand total on a plain
     * reload. When the cart reports a coupon value it adds that value back, for example 900 + 100
     * = 1000.
     */
    private var initialAmount: Int = 0
    private var couponDialog: BottomSheetDialog? = null
    /**
     * Coupon row text for the price sheet. It is either "- ₹" followed by the coupon value, or the
     * text "Free Delivery", which updateCart sets when no coupon is applied and which the price
     * sheet shows without a value row.
     */
    private var couponDiscount: String? = null
    private var appliedCouponCode: String? = null
    /**
     * Id of the applied coupon. When it is set, the coupon icon button removes the coupon instead
     * of opening the coupon sheet, and the coupon list marks that row as selected.
     */
    private var appliedCouponId: String? = null
    private var addressLine1: String? = null
    private var addressLine2: String? = null
    private var plainAddress: String? = null
    private var district: String? = null
    private var stateName: String? = null
    private var addressName: String? = null
    private var city: String? = null
    private var pinCode: String? = null
    private lateinit var appliedCouponTv: TextView
    private lateinit var appliedCouponSubTv: TextView
    private var brandCouponAppliedName: TextView? = null
    private var brandCouponAppliedBanner: ConstraintLayout? = null
    /**
     * Set when the user opens the profile editor from the payment sheet and never reset
     * afterwards. Every later resume and sheet refresh therefore re-reads name, email and phone
     * from preferences.
     */
    private var detailEdited: Boolean = false
    /**
     * Minimum purchase of the applied coupon. onDecreaseQuantity keeps it so it can drop the
     * coupon before a decrement takes the total below this amount.
     */
    private var couponMinimumPurchaseVal: Int? = null
    private var contactNo: String? = null
    private var itemsInCart: String? = null
    /**
     * One entry per cart line, holding its brand id and the line price after the item discount
     * multiplied by quantity. It is rebuilt on each cart load and read by the checks for
     * brand-restricted coupons.
     */
    private val itemPriceAndBrandIdList = ArrayList<ItemToBeBought>()
    private var hyperServicesHolder: HyperServiceHolder? = null
    /**
     * Request id returned by the COD eligibility check. It is passed both to checkoutCOD and to
     * the checkout SDK parameters, and it stays empty until checkEligibility receives one.
     */
    private var request_id: String = ""
    /**
     * Whether the user may pay cash on delivery. It comes from the eligibility check or from the
     * address screen result.
     */
    private var codEligible: Boolean = false
    private var cartId: String? = null
    /**
     * Whether the cart's brands accept cash on delivery, written while the cart lines are iterated
     * in updateCart. When it is set to false, brandName holds the name of a brand that does not
     * accept it.
     */
    private var codAvailable: Boolean = true
    private var brandName: String = ""
    /**
     * Amount and order id from the COD checkout response, kept for the result screens that
     * onPaymentSuccess and onPaymentError open.
     */
    private var grandIntentTotal: Int? = null
    private var orderIdIntent: String? = null
    var tfCollapsed: Typeface? = null
    var tfExpanded: Typeface? = null
    var initiatePayload: JSONObject? = null

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as the result API requires. The result code picks the branch: 2 net
     * banking, 3 card, 4 the "simpl" method, 5 UPI id, 6 to 8 the three UPI app keys and 9 cash on
     * delivery. Any other code changes nothing but still revalidates.
     */
    val paymentMethodResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data = result.data
        // handle the Intent
        when (resultCode) {
            3 -> {
                // Each getStringExtra(...).toString() turns a missing extra into the text "null"
                // rather than a null reference.
                cardHolderName = data?.getStringExtra("card_holder").toString()
                cardNumber = data?.getStringExtra("card_number").toString()
                cvv = data?.getStringExtra("cvv").toString()
                expiryMonth = data?.getStringExtra("expiry_month").toString()
                expiryYear = data?.getStringExtra("expiry_year").toString()
                paymentMethodInfoTv.visibility = View.VISIBLE
                paymentMethod = data?.getStringExtra("method").toString()
                // The card icon is picked from the first digit. A 4 gives the visa drawable, a 5
                // gives the mastercard drawable, and anything else keeps the current image.
                if (cardNumber.startsWith("4")) {
                    paymentMethodIv.setImageResource(R.drawable.ic_visa)
                } else if (cardNumber.startsWith("5")) {
                    paymentMethodIv.setImageResource(R.drawable.ic_mastercard)
                }
                paymentMethodTv.text = data?.getStringExtra("method").toString().replaceFirstChar { it.uppercase() }
                // Shows only characters 13 to 16 of the number. substring(12, 16) expects at least
                // 16 characters in cardNumber.
                paymentMethodInfoTv.text =
                    "XXXX XXXX XXXX " + cardNumber.substring(12, 16)
            }
            // Net banking keeps the bank code and display name only in memory. Unlike branches 4
            // to 9, it writes nothing to preferences.
            2 -> {
                val details = HashMap<String, String>()
                details["bank"] = data?.getStringExtra("bank").toString()
                details["bank_name"] = data?.getStringExtra("bank_name").toString()
                details["method"] = data?.getStringExtra("method").toString()
                Gson().toJson(details)
                setPaymentMethodUI("netBanking", details)
            }
            4 -> {
                sharedPreference.setData(this, "paymentMethod", "simpl")
                setPaymentMethodUI("simpl", null)
            }
            // Branches 5 to 9 store the details map as JSON under paymentMethodData and the method
            // key under paymentMethod in preferences, then update the sheet. The method text is
            // capitalised first, so "upi" becomes "Upi".
            5 -> {
                val details = HashMap<String, String>()
                details["upi_id"] = data?.getStringExtra("upi_id").toString()
                details["method"] = data?.getStringExtra("method").toString().replaceFirstChar {
                    it.uppercase()
                }
                Gson().toJson(details).also { json ->
                    sharedPreference.setData(this, "paymentMethodData", json)
                    sharedPreference.setData(this, "paymentMethod", "upi")
                }
                setPaymentMethodUI("upi", details)
            }
            6 -> {
                val details = HashMap<String, String>()
                details["method"] = data?.getStringExtra("method").toString().replaceFirstChar {
                    it.uppercase()
                }

                val jsonStr = Gson().toJson(details)
                sharedPreference.setData(this, "paymentMethodData", jsonStr)
                sharedPreference.setData(this, "paymentMethod", "gpay")
                setPaymentMethodUI("gpay", details)
            }
            7 -> {
                val details = HashMap<String, String>()
                details["method"] = data?.getStringExtra("method").toString().replaceFirstChar {
                    it.uppercase()
                }

                val jsonStr = Gson().toJson(details)
                sharedPreference.setData(this,"paymentMethodData", jsonStr);
                sharedPreference.setData(this, "paymentMethod", "paytm");
                setPaymentMethodUI("paytm", details);
            }
            8 -> {
                val details = HashMap<String, String>()
                details["method"] = data?.getStringExtra("method").toString().replaceFirstChar {
                    it.uppercase()
                }

                val jsonStr = Gson().toJson(details)
                sharedPreference.setData(this,"paymentMethodData", jsonStr);
                sharedPreference.setData(this, "paymentMethod", "phonepe");
                setPaymentMethodUI("phonepe", details);
            }
            9 -> {
                val details = HashMap<String, String>()
                details["method"] = data?.getStringExtra("method").toString()
                    .replaceFirstChar { it.uppercase() }

                val jsonStr = Gson().toJson(details)
                sharedPreference.setData(this, "paymentMethodData", jsonStr);
                sharedPreference.setData(this, "paymentMethod", "cod");
                setPaymentMethodUI("cod", details);
            }
        }
        // Runs after every result, including a cancelled one, so the pay button reflects whatever
        // was just chosen.
        validateAllDetails()
    }

    /**
     * Receives the address chosen in DeliveryAddressActivity. Only result code 200 with non-null
     * data is read, and every result still revalidates.
     */
    val addressResultListener: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data = result.data
        // handle the Intent
        if (resultCode == 200 && data != null) {
            try {
                // Keeps the current flag when the address screen does not send one.
                codEligible = data.getBooleanExtra("codEligible", this@CartActivity.codEligible)
                addressTv.text = data.getStringExtra("address")
                // Each !! read throws on a missing extra, and the catch stops the copying at that
                // point. Fields assigned before the missing one take the new address, while later
                // fields keep the previous address.
                city = data.getStringExtra("city")!!
                stateName = data.getStringExtra("state_name")!!
                contactNo = data.getStringExtra("phone")!!
                pinCode = data.getStringExtra("postal_code")!!
                addressName = data.getStringExtra("display_name")!!
                addressLine1 = data.getStringExtra("line1")!!
                // line2 is optional; a missing one is sent as empty text.
                addressLine2 = data.getStringExtra("line2")
                plainAddress = data.getStringExtra("address")!!
                addressId = data.getStringExtra("id")!!
                district = data.getStringExtra("district")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        validateAllDetails()
    }
    private lateinit var productsAdapter: CartProductsAdapter


    /**
     * Order matters here. bindViews runs first because it initialises the lateinit views used
     * below, and the HyperServices instance must exist before initiatePaymentsSDK runs at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cart)

        bindViews()
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)
        hyperInstance = HyperServices(this)
        viewModel = ViewModelProvider(this)[CartViewModel::class.java]
        paymentMethod = "null"
        // Contact and email come from app preferences, while the full name comes from the
        // auth_token_production store. The user-info text joins email and phone with a newline and
        // skips either one when it is null.
        contact = sharedPreference.getData(this, "phone_no")
        email = sharedPreference.getData(this, "email")
        val sharedPreferences: SharedPreferences = getSharedPreferences(
            "auth_token_production", Context.MODE_PRIVATE
        )
        if (sharedPreferences.getString("full_name", null) != null) {
            userNameTv.text = sharedPreferences.getString("full_name", null)
        }
        var text = ""
        if (email != null) {
            text += "$email\n"
        }
        if (contact != null) {
            text += contact
        }
        userInfoTv.text = text
        initToolbar()
        // Starts with an empty adapter so the list is attached before the first cart response
        // replaces it.
        productsAdapter = CartProductsAdapter(this, ArrayList(), this, null);
        productsRv?.adapter = productsAdapter
        // The pay button and the price and coupon headings stay hidden until updateCart finds a
        // non-empty cart.
        payNowOriginal.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textViewPDHeading).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.linearLayoutCoupon).visibility = View.INVISIBLE
        payNowOriginal.setOnClickListener {
            inflatePaymentDetailsBottomSheet()
            paymentDetailsDialog?.show();
        }
        priceDetailsLayout?.setOnClickListener {
            inflatePriceDetailsBottomSheet()
            priceDetailsDialog?.show()
        }

        applyCouponLayout?.setOnClickListener {
            displayCouponBottomSheet()

        }

        // One button does two jobs. With a coupon id set it removes the coupon, and otherwise it
        // opens the coupon sheet.
        applyCouponImagebutton.setOnClickListener {
            if (appliedCouponId != null) {
                removeCoupon()
            } else {
                displayCouponBottomSheet()
            }
        }
        updateCart(false)
        validateAllDetails()
        initiatePaymentsSDK()
    }

    /**
     * Deletes the coupon on the server and reloads the cart. updateCart(false) then clears the
     * code and id and resets initialAmount from the new grand total. Nothing happens when token or
     * userId is missing, and a failed delete shows a toast.
     */
    private fun removeCoupon() {
        if (token != null && userId != null) {
            viewModel.deleteCoupon(token!!, userId!!).observe(this, Observer {
                if (it.success) {
                    updateCart(false)
                } else {
                    Toast.makeText(
                        this,
                        "There was some error while removing the coupon!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    /**
     * The back arrow finishes the activity and the wishlist icon opens the wishlist. The toolbar's
     * cart counter is hidden because this screen is the cart.
     */
    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                finish()
            }
            findViewById<ImageView>(R.id.wishlist_btn).setOnClickListener {
                startActivity(Intent(this@CartActivity, MyWishlistActivity::class.java))
            }

            val cartCounterLayout = findViewById<FrameLayout>(R.id.cart_layout)
            cartCounterLayout?.visibility = View.GONE
        }
    }

    /**
     * Binds the main-screen views, starts the loading shimmer that updateCart stops, and creates
     * the single payment-details dialog. It ends with inflatePaymentDetailsBottomSheet so that the
     * lateinit payment views and the pay listener are ready before any result callback or cart
     * load touches them.
     */
    private fun bindViews() {
        grandTotalTv = findViewById(R.id.grand_total_tv)
        cartItemsQuantityTv = findViewById(R.id.item_count_tv)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)
        payNowOriginal = findViewById(R.id.pay_now_tv)
        priceDetailsLayout = findViewById(R.id.price_details_layout)
        applyCouponLayout = findViewById(R.id.linearLayoutCoupon)
        appliedCouponTv = findViewById(R.id.appliedCouponCodeTv)
        appliedCouponSubTv = findViewById(R.id.applied_coupon_sub_tv)
        applyCouponImagebutton = findViewById(R.id.applyCouponImagebutton)
        shimmerFrameLayout?.visibility = View.VISIBLE
        shimmerFrameLayout?.startShimmer()
        paymentDetailsBottomSheet =
            LayoutInflater.from(this).inflate(R.layout.bottomsheet_payment, null)
        paymentDetailsDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialogTheme).also {
                it.setContentView(paymentDetailsBottomSheet)
            }
        addressTv = paymentDetailsBottomSheet.findViewById(R.id.delivery_address_tv)
        paymentMethodInfoTv = paymentDetailsBottomSheet.findViewById(R.id.payment_address_tv)
        userNameTv = paymentDetailsBottomSheet.findViewById(R.id.user_name_tv)
        userInfoTv = paymentDetailsBottomSheet.findViewById(R.id.userinfo_tv)
        // Cart products scroll horizontally.
        productsRv = findViewById<RecyclerView?>(R.id.products_rv)?.apply {
            layoutManager = LinearLayoutManager(this@CartActivity, LinearLayoutManager.HORIZONTAL, false)
        }
        inflatePaymentDetailsBottomSheet()
    }

    /**
     * Reloads the cart on every return to the screen, for example from the address, profile or
     * payment screens. The sheet's pay button is made unclickable until checkEligibility answers
     * and makes it clickable again.
     */
    override fun onResume() {
        super.onResume()
        updateCart(false)
        if (paymentDetailsDialog != null) {
            payNowTv?.isClickable = false
            checkEligibility()
            if (detailEdited) {
                email = sharedPreference.getData(this, "email").toString()
                contact = sharedPreference.getData(this, "phone_no").toString()
                val sharedPreferences: SharedPreferences = getSharedPreferences(
                    "auth_token_production", Context.MODE_PRIVATE
                )
                if (sharedPreferences.getString("full_name", null) != null) {
                    userNameTv.text = sharedPreferences.getString("full_name", null)
                }
                var text = ""
                if (email != null) {
                    text += "$email\n"
                }
                if (contact != null) {
                    text += contact
                }
                userInfoTv.text = text
            }
        }
        validateAllDetails()
    }

    /**
     * Acts only when a method, an address id, a contact and an email are all set. It never
     * disables the button.
     */
    private fun validateAllDetails() {

        if (paymentMethod != "null" &&
            addressId != null &&
            contact != null &&
            email != null
        ) {
            if (userNameTv.text.isEmpty()) {
                payNowTv?.isEnabled = true

                changeButtonColor()
            }
        }
    }

    /**
     * Builds the initiate request for HyperServices. The outer object carries a fresh random
     * requestId, the service name and an inner payload with the action and account fields.
     * customerId is userId, and org.json's put removes the key when the value is null. A
     * JSONException is printed, and whatever was built so far is returned.
     */
    private fun createInitiatePayload(): JSONObject {


        val `object` = JSONObject()

        val payload = JSONObject()
        try {
            payload.put("action", "initiate")
            payload.put("merchantId", "YOUR_MERCHANT_ID")
            payload.put("clientId", "YOUR_CLIENT_ID")
            payload.put("customerId", userId)
            payload.put("environment", "production")
            `object`.put("requestId", "" + UUID.randomUUID())
            `object`.put("service", "in.juspay.hyperapi")
            `object`.put("payload", payload)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return `object`
    }

    /**
     * Registers the event callback once for this activity's HyperServices instance. Results of
     * every later process call arrive here as "process_result" events. A payload status of
     * "CHARGED" opens the success screen, any other status opens the failure screen, and a missing
     * payload does nothing. A missing event key throws JSONException, which is logged.
     */
    private fun initiatePaymentsSDK() {
        hyperInstance.initiate(createInitiatePayload(), object : HyperPaymentsCallbackAdapter() {
            override fun onEvent(data: JSONObject, handler: JuspayResponseHandler) {
                try {
                    val event = data.getString("event")
                    if (event != null) {
                        when (event) {
                            "initiate_result" -> {
                                data.optJSONObject("payload");
                            }
                            "process_result" -> {
                                val json = data.optJSONObject("payload");
                                if (json != null) {
                                    if (json["status"] == "CHARGED") {
                                        val intent =
                                            Intent(
                                                this@CartActivity,
                                                PaymentSuccessfullActivity::class.java
                                            );
                                        startActivity(intent);
                                    } else {
                                        val intent =
                                            Intent(
                                                this@CartActivity,
                                                PaymentFailedActivity::class.java
                                            );
                                        startActivity(intent);
                                    }
                                }

                            }
                            "show_loader" -> {


                            }
                            "hide_loader" -> {

                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.d("JuspayError", e.message!!)
                }
            }
        })
    }

    /**
     * Sends a transaction request to HyperServices. initiatePaymentsSDK must already have run, and
     * the outcome arrives in its callback rather than here.
     */
    fun startPayments(sdk_payload: JSONObject) {
        Log.d("sdk_payload", sdk_payload.optString("requestId"));
        hyperInstance.process(sdk_payload)
    }

    /**
     * Swaps the main layout for the empty-cart layout, whose own toolbar back button finishes the
     * activity. The shop button opens HomeActivity and finishes this screen.
     */
    private fun inflateEmptyCartLayout() {
        findViewById<LinearLayout>(R.id.main_layout).visibility = View.GONE
        findViewById<CoordinatorLayout>(R.id.empty_layout_btn).visibility = View.VISIBLE
        findViewById<CoordinatorLayout>(R.id.empty_layout_btn).findViewById<Toolbar>(R.id.toolbar)
            .apply {
                setNavigationOnClickListener { finish() }
            }
        findViewById<Button>(R.id.shopping_now_btn).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    /**
     * Tints the pay button. Any non-COD method gets orange. COD gets orange only when the brands
     * accept it and the user is eligible, and gray otherwise. Only the colour changes, not
     * clickability.
     */
    private fun changeButtonColor() {
        if (paymentMethod == "cod") {
            if (codAvailable) {

                if (codEligible) {
                    payNowTv?.backgroundTintList =
                        ContextCompat.getColorStateList(this, R.color.orange)
                } else {
                    payNowTv?.backgroundTintList =
                        ContextCompat.getColorStateList(this, R.color.gray)
                }
            } else {
                payNowTv?.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.gray)
            }
        } else {
            payNowTv?.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.orange)
        }
    }

    /**
     * Asks the server whether this user may use cash on delivery and stores the request id it
     * returns. A status of 200 or 201 with success sets eligibility: a risk_flag of "High Risk"
     * makes the user ineligible, and any other flag or no flag makes them eligible. Any other
     * status or a failed call makes them ineligible. When a cart brand lacks COD, eligibility is
     * left unchanged and only the colour is refreshed. Every answer makes the pay button clickable
     * again.
     */
    private fun checkEligibility() {
        if (token != null) {
            viewModel.checkCOD(token!!).observe(this) {
                payNowTv?.isClickable = true
                if (codAvailable) {

                    if (it.payload?.status_code == 200 || it.payload?.status_code == 201) {
                        if (it.success) {
                            if (it.payload.data!!.risk_flag != null) {
                                if (it.payload.data.risk_flag == "High Risk") {
                                    codEligible = false
                                    changeButtonColor()

                                } else {
                                    codEligible = true
                                    changeButtonColor()
                                }
                                it.payload.data.request_id?.let { id -> request_id = id }
                            } else {
                                it.payload.data.request_id?.let { id -> request_id = id }
                                codEligible = true
                                changeButtonColor()
                            }
                        } else {
                            codEligible = false
                            changeButtonColor()
                        }
                    } else {
                        codEligible = false
                        changeButtonColor()
                    }
                } else {
                    changeButtonColor()
                }
            }
        }
    }

    /**
     * Builds a fresh price sheet on each call from the values stored by the last cart load. The
     * total, discount and grand total are filled only when totalPrice is set, which also
     * guarantees that discount and grandTotal exist. A "Free Delivery" coupon text shows the label
     * row alone. Any other coupon text shows the code and its value, and null hides both rows.
     */
    private fun inflatePriceDetailsBottomSheet() {
        val view =
            LayoutInflater.from(this).inflate(R.layout.bottomsheet_price_details, null)
        val totalMrpTv = view.findViewById<TextView>(R.id.bs_mrp_tv)
        val discountTv = view.findViewById<TextView>(R.id.discount_mrp_tv)
        val grandTotalTvBottomSheet = view.findViewById<TextView>(R.id.bs_grand_total_tv)
        val checkoutBtn = view.findViewById<TextView>(R.id.checkout_tv)
        val couponValueTv: TextView = view.findViewById(R.id.coupon_value_tv)
        val couponInfoTv: TextView = view.findViewById(R.id.coupon_name_tv)
        val couponValueLayout: LinearLayout = view.findViewById(R.id.coupon_value_layout)
        val couponInfoLayout: LinearLayout = view.findViewById(R.id.coupon_name_layout)
        priceDetailsDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialogTheme).also { dialog ->
                dialog.setContentView(view)
                if (totalPrice != null) {
                    totalMrpTv.text = totalPrice
                    discountTv.text = "- $discount"
                    grandTotalTvBottomSheet.text = grandTotal
                }
                if (couponDiscount != null) {
                    couponValueLayout.visibility = View.VISIBLE
                    couponInfoLayout.visibility = View.VISIBLE
                    if (couponDiscount != "Free Delivery") {
                        couponInfoTv.text = appliedCouponCode
                        couponValueTv.text = couponDiscount
                    } else {
                        couponInfoTv.text = couponDiscount
                        couponValueLayout.visibility = View.GONE
                    }

                } else {
                    couponValueLayout.visibility = View.GONE
                    couponInfoLayout.visibility = View.GONE
                }
                // Checkout hides this sheet, then refreshes the payment sheet's bindings and shows
                // it.
                checkoutBtn.setOnClickListener {
                    priceDetailsDialog?.behavior?.state = BottomSheetBehavior.STATE_HIDDEN
                    inflatePaymentDetailsBottomSheet()
                    paymentDetailsDialog?.show()
                }
            }

    }

    /**
     * Re-binds the views inside the single payment sheet and re-attaches its listeners.
     * setOnClickListener replaces the previous listener, so repeated calls from bindViews, the pay
     * button and the price sheet do not stack handlers.
     */
    private fun inflatePaymentDetailsBottomSheet() {
        changeCardTv = paymentDetailsBottomSheet.findViewById(R.id.change_card_tv)
        paymentDetailsGrandTotalTv = paymentDetailsBottomSheet.findViewById(R.id.grand_total_tv)
        paymentMethodTv = paymentDetailsBottomSheet.findViewById(R.id.payment_method_tv)
        paymentMethodIv = paymentDetailsBottomSheet.findViewById(R.id.payment_method_iv)
        val paymentMethodLayout =
            paymentDetailsBottomSheet.findViewById<ConstraintLayout>(R.id.payment_method_layout)
        val editAddress: ImageButton =
            paymentDetailsBottomSheet.findViewById(R.id.edit_address_btn)
        val editUserDetailsBn: ImageButton =
            paymentDetailsBottomSheet.findViewById(R.id.edit_user_detail_btn)
        payNowTv = paymentDetailsBottomSheet.findViewById(R.id.pay_now_tv)
        paymentDetailsBottomSheet.findViewById<LinearLayout>(R.id.apply_coupon_layout)?.visibility =
            View.GONE


        val sharedPreferences: SharedPreferences = getSharedPreferences(
            "auth_token_production", Context.MODE_PRIVATE
        )
        if (paymentDetailsDialog != null) {
            if (detailEdited) {
                email = sharedPreference.getData(this, "email")
                contact = sharedPreference.getData(this, "phone_no")
                val sharedPreferences: SharedPreferences = getSharedPreferences(
                    "auth_token_production", Context.MODE_PRIVATE
                )
                if (sharedPreferences.getString("full_name", null) != null) {
                    userNameTv.text = sharedPreferences.getString("full_name", "").toString()
                }
                var text = ""
                if (email != null) {
                    text += "$email\n"
                }
                if (contact != null) {
                    text += contact
                }
                userInfoTv.text = text
            }
        }
        // The change link and the method row both open PaymentMethodsActivity with the COD flags,
        // the grand total text and the brand name. Both return through
        // paymentMethodResultLauncher.
        changeCardTv?.setOnClickListener {

            val intent = Intent(this, PaymentMethodsActivity::class.java)
            intent.putExtra("codEligible", codEligible)
            intent.putExtra("total_amount", grandTotal)
            intent.putExtra("codAvailable", codAvailable)
            intent.putExtra("brandName", brandName)
            paymentMethodResultLauncher.launch(intent)
        }

        paymentMethodLayout.setOnClickListener {
            val intent = Intent(this, PaymentMethodsActivity::class.java)
            intent.putExtra("codEligible", codEligible)
            intent.putExtra("codAvailable", codAvailable)
            intent.putExtra("total_amount", grandTotal)
            intent.putExtra("brandName", brandName)
            paymentMethodResultLauncher.launch(intent)
        }
        // Profile editing is a plain start rather than a result launch. detailEdited makes
        // onResume reload the details when the user comes back.
        editUserDetailsBn.setOnClickListener {
            detailEdited = true
            startActivity(Intent(this, ProfileDetailsActivity::class.java))
        }
        editAddress.setOnClickListener {
            val intent = Intent(this@CartActivity, DeliveryAddressActivity::class.java)
            intent.putExtra("codEligible", codEligible)
            addressResultListener.launch(intent)
        }
        // Pay handler. It disables the button, shows progress and re-reads the token, then checks
        // in order: name, email (null or empty), contact, method, address id and receiver name.
        // Each failed check restores the button, either opens the screen that fixes the problem or
        // shows a toast, and returns.
        payNowTv?.setOnClickListener {
            payNowTv?.isClickable = false
            LoadingButton.showProgress(payNowTv, "Pay")
            // The token is re-read from the auth preferences on every tap, replacing the value
            // loaded in onCreate.
            token = sharedPreferences.getString("token", null)

            if (token != null && userId != null) {
                if (userNameTv.text.isNullOrEmpty()) {
                    startActivity(Intent(this, ProfileDetailsActivity::class.java))
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }

                if (email == null) {
                    startActivity(Intent(this, ProfileDetailsActivity::class.java))
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                if (email!!.isEmpty()) {
                    startActivity(Intent(this, ProfileDetailsActivity::class.java))
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                if (contact == null) {
                    startActivity(Intent(this, ProfileDetailsActivity::class.java))
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                if (paymentMethod == "null") {
                    Toast.makeText(this, "Please select a payment method", Toast.LENGTH_LONG)
                        .show()
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                if (addressId == null) {
                    Toast.makeText(this, "Please select a delivery address", Toast.LENGTH_LONG)
                        .show()
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                // A missing receiver name reopens the address screen for the current address id,
                // and the result comes back through addressResultListener.
                if (addressName == null) {
                    Toast.makeText(
                        this, "Please add a receiver name in the shipping address",
                        Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(this, DeliveryAddressActivity::class.java)
                    if (addressId != null) {
                        intent.putExtra("address_id", addressId)
                        intent.putExtra("codEligible", codEligible)
                    }
                    addressResultListener.launch(intent)
                    payNowTv?.isClickable = true
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                // "Home" and "Work" in any case, or the exact text "null", are rejected as
                // receiver names. For example, "HOME" lowercases to "home" and reopens the address
                // screen.
                if (addressName!!.lowercase() == "home" || addressName!!.lowercase() == "work" || addressName!! == "null") {
                    Toast.makeText(
                        this, "Please add a receiver name in the shipping address",
                        Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(this, DeliveryAddressActivity::class.java)
                    if (addressId != null) {
                        intent.putExtra("address_id", addressId)
                        intent.putExtra("codEligible", codEligible)
                    }
                    payNowTv?.isClickable = true
                    addressResultListener.launch(intent)
                    LoadingButton.hideProgress(payNowTv, "Pay")
                    return@setOnClickListener
                }
                // Cash on delivery goes through checkoutCOD with the stored eligibility request id
                // instead of the order checkout. It proceeds only when the brands accept COD and
                // the user is eligible. Otherwise a toast gives the reason.
                if (paymentMethod == "cod") {
                    payNowTv?.isClickable = false
                    if (codEligible && codAvailable) {
                        viewModel.checkoutCOD(
                            token!!,
                            userId!!,
                            request_id,
                            true,
                            "android",
                            "cart"
                        )
                            .observe(this) {
                                if (it.success) {
                                    LoadingButton.hideProgress(payNowTv, "Pay")
                                    if (it.payload != null) {
                                        // Opens the checkout SDK once per entry in go_kwik. It
                                        // passes this activity, which receives the outcome in
                                        // onPaymentSuccess or onPaymentError, together with that
                                        // entry's order fields and the eligibility request id.
                                        for (i in it.payload.go_kwik) {
                                            val additional_params = JSONObject()
                                            additional_params.put("request_id", request_id)
                                            additional_params.put("lorsalix_oid", i.data.lorsalix_oid)
                                            additional_params.put("total", i.data.total)
                                            additional_params.put("moid", i.data.moid)
                                            additional_params.put("mid", i.data.mid)
                                            additional_params.put("phone", i.data.phone)
                                            additional_params.put("order_type", i.data.order_type)

                                            Checkout.getInstance().open(
                                                this,
                                                this,
                                                additional_params,
                                                BuildConfig.cod_environment
                                            )
                                        }
                                        // Kept for the result screens opened by the SDK callbacks.
                                        grandIntentTotal = it.payload.amount
                                        orderIdIntent = it.payload.order_id

                                    }
                                } else {
                                    // A failed COD checkout goes straight to the failure screen
                                    // with whatever amount and order id the response carried.
                                    LoadingButton.hideProgress(payNowTv, "Pay")
                                    val intent = Intent(this, PaymentFailedActivity::class.java)
                                    intent.putExtra("cod", true)
                                    intent.putExtra("grand_total", it.payload?.amount.toString())
                                    intent.putExtra("order_id", it.payload?.order_id)
                                    intent.putExtra("method", "cod")
                                    startActivity(intent)
                                }
                            }
                    } else {
                        // COD is unavailable or the user is ineligible, so the button is restored.
                        // When a cart brand lacks COD the toast names that brand; otherwise it
                        // cites the user's eligibility.
                        LoadingButton.hideProgress(payNowTv, "Pay")
                        payNowTv?.isClickable = true
                        if (codAvailable) {
                            if (!codEligible) {
                                Toast.makeText(
                                    this,
                                    "Cash on Delivery is not available due to high Return to Origin/Cancellation of Orders. Please, use the other payment methods.",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        } else {
                            Toast.makeText(
                                this,
                                "Sorry! Cash on delivery is not supported by $brandName. Please, use the other payment methods",
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                } else {
                    // Every other method first creates the order. The order id returned here is
                    // what each payment path sends.
                    viewModel.cartCheckoutViewModel(token!!, userId!!, "cart", "android")
                        .observe(this) {
                            LoadingButton.hideProgress(payNowTv, "Pay")
                            if (it.success) {
                                payNowTv?.isClickable = false
                                hypdOrderId = it.payload?.order_id
                                paymentDetailsDialog?.dismiss()
                                // Order amount multiplied by 100, so 499 becomes 49900. Only the
                                // "Simpl" path uses it.
                                val amount = it.payload?.amount?.times(100)
                                // Dispatch on the method key is case-sensitive. "netbanking" and
                                // "card" come from the method extra returned by
                                // PaymentMethodsActivity. "upi", "gpay", "paytm", "phonepe" and
                                // "Simpl" are the keys set in setPaymentMethodUI.
                                if (paymentMethod == "netbanking") {
                                    // Each HyperServices request is an outer object with a new
                                    // UUID requestId, the service name and a payload for the
                                    // action. Here the bank code saved by setPaymentMethodUI picks
                                    // the bank.
                                    val `object` = JSONObject()
                                    val payload = JSONObject()
                                    try {
                                        payload.put("action", "nbTxn")
                                        payload.put("orderId", hypdOrderId)
                                        payload.put("paymentMethod", bank)
                                        payload.put("clientAuthToken", token)
                                        `object`.put("requestId", "" + UUID.randomUUID())
                                        `object`.put("service", "in.juspay.hyperapi")
                                        `object`.put("payload", payload)
                                        startPayments(`object`)
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    if (paymentMethod == "card") {
                                        // Card transactions send the details from the card result
                                        // and ask for the card to be saved and tokenized.
                                        val `object` = JSONObject()
                                        val payload = JSONObject()
                                        try {
                                            payload.put("action", "cardTxn")
                                            payload.put("orderId", hypdOrderId)
                                            payload.put("paymentMethod", paymentMethod)
                                            payload.put("cardNumber", cardNumber)
                                            payload.put("cardExpMonth", expiryMonth)
                                            payload.put("cardExpYear", expiryYear)
                                            payload.put("cardSecurityCode", cvv)
                                            payload.put("saveToLocker", true)
                                            payload.put("clientAuthToken", token)
                                            payload.put("tokenize", true)
                                            `object`.put("requestId", "" + UUID.randomUUID())
                                            `object`.put("service", "in.juspay.hyperapi")
                                            `object`.put("payload", payload)
                                            startPayments(`object`)
                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        if (paymentMethod == "upi") {
                                            // UPI collect request to the VPA saved from the UPI
                                            // result, sent with upiSdkPresent set to false.
                                            val `object` = JSONObject()
                                            val payload = JSONObject()
                                            try {
                                                payload.put("action", "upiTxn")
                                                payload.put("orderId", hypdOrderId)
                                                payload.put("custVpa", upiId)
                                                payload.put("upiSdkPresent", false)
                                                payload.put("displayNote", "UPI Collect")
                                                payload.put("clientAuthToken", token)
                                                `object`.put("requestId", "" + UUID.randomUUID())
                                                `object`.put("service", "in.juspay.hyperapi")
                                                `object`.put("payload", payload)
                                                startPayments(`object`)
                                            } catch (e: java.lang.Exception) {
                                                e.printStackTrace()
                                            }
                                        } else {
                                            // The three UPI app keys open UpiIntentLoadingActivity
                                            // with the display grand total, the created order id
                                            // and a method name.
                                            if (paymentMethod == "gpay") {
                                                val intent = Intent(
                                                    this,
                                                    UpiIntentLoadingActivity::class.java
                                                )
                                                intent.putExtra(
                                                    "grand_total",
                                                    grandTotal
                                                )
                                                intent.putExtra(
                                                    "order_id",
                                                    hypdOrderId
                                                )
                                                intent.putExtra("method", "google pay")
                                                startActivity(intent)
                                            } else {
                                                if (paymentMethod == "paytm") {
                                                    val intent = Intent(
                                                        this,
                                                        UpiIntentLoadingActivity::class.java
                                                    )
                                                    intent.putExtra(
                                                        "grand_total",
                                                        grandTotal
                                                    )
                                                    intent.putExtra(
                                                        "order_id",
                                                        hypdOrderId
                                                    )
                                                    intent.putExtra("method", "paytm")

                                                    startActivity(intent)
                                                } else {
                                                    if (paymentMethod == "phonepe") {
                                                        val intent = Intent(
                                                            this,
                                                            UpiIntentLoadingActivity::class.java
                                                        )
                                                        intent.putExtra(
                                                            "grand_total",
                                                            grandTotal
                                                        )
                                                        intent.putExtra(
                                                            "order_id",
                                                            hypdOrderId
                                                        )
                                                        intent.putExtra("method", "phonepe")
                                                        startActivity(intent)
                                                    } else {
                                                        if (paymentMethod == "Simpl") {
                                                            // sendSimplData and createSimplTransaction start
                                                            // independently, so the transaction screen does not
                                                            // wait for the address share. A failure while
                                                            // building the share request is caught here so that
                                                            // the transaction still starts. Inside the nested
                                                            // observer, it still refers to the checkout
                                                            // response, so the created order id is what gets
                                                            // passed on.
                                                            try {
                                                                sendSimplData(
                                                                    it.payload!!.order_id!!,
                                                                    amount.toString()
                                                                )
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                            }
                                                            val simplReq =
                                                                CreateSimplTransactionRequest(
                                                                    it.payload!!.order_id!!
                                                                )
                                                            viewModel.createSimplTransaction(
                                                                token!!,
                                                                simplReq
                                                            )
                                                                .observe(this) { simplResponse ->
                                                                    if (simplResponse.success) {
                                                                        val simplIntent =
                                                                            Intent(
                                                                                this,
                                                                                SimplTransactionActivity::class.java
                                                                            )
                                                                        simplIntent.putExtra(
                                                                            "payload",
                                                                            simplResponse.payload
                                                                        )
                                                                        simplIntent.putExtra(
                                                                            "token",
                                                                            token
                                                                        )
                                                                        simplIntent.putExtra(
                                                                            "hypd_order_id",
                                                                            it.payload.order_id
                                                                        )
                                                                        simplIntent.putExtra(
                                                                            "amount",
                                                                            amount.toString()
                                                                        )
                                                                        startActivity(simplIntent)
                                                                    }
                                                                }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed checkout shows a toast only when the response carries
                                // an error.
                                if (it.error != null) {
                                    Toast.makeText(
                                        this,
                                        "Order couldn't be placed due to some error. Try again!",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                }

            } else {
                // Without a token or user id no checks run, and the user is told to log in.
                LoadingButton.hideProgress(payNowTv, "Pay")
                Toast.makeText(this, "Please Login to Continue", Toast.LENGTH_LONG).show()
            }
        }
        validateAllDetails()
    }

    /**
     * Updates the payment row for a method key and sets paymentMethod to the key the pay handler
     * expects. "cod" is accepted only when COD is both available and allowed for the user;
     * otherwise paymentMethod falls back to "null", so no method is selected. "upi" and
     * "netBanking" read their values from the details map, and "netBanking" takes paymentMethod
     * from the map's method entry.
     */
    private fun setPaymentMethodUI(method: String, details: HashMap<String, String>?) {
        changeCardTv?.text = "Change"
        when (method) {
            "cod" -> {
                if (codAvailable && codEligible) {
                    paymentMethodTv.text = "Payment method"
                    paymentMethodIv.setImageResource(R.drawable.ic_cod_icon)
                    paymentMethodInfoTv.visibility = View.VISIBLE
                    paymentMethod = "cod"
                    paymentMethodInfoTv.text = "Cash on Delivery".replaceFirstChar { it.uppercase() }
                } else {
                    paymentMethod = "null"
                }
                changeButtonColor()
            }
            "gpay" -> {
                paymentMethodInfoTv.text = "Google Pay"
                paymentMethodInfoTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.google_pay)
                paymentMethod = "gpay"
                paymentMethodTv.text = "UPI"
            }
            "paytm" -> {
                paymentMethodInfoTv.text = "Paytm"
                paymentMethodInfoTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.paytm)
                paymentMethod = "paytm"
                paymentMethodTv.text = "UPI"
            }
            "phonepe" -> {
                paymentMethodInfoTv.text = "PhonePe"
                paymentMethodInfoTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.phonepe)
                paymentMethod = "phonepe"
                paymentMethodTv.text = "UPI"
            }
            "upi" -> {
                paymentMethod = "upi"
                upiId = details?.get("upi_id").toString()
                paymentMethodInfoTv.text = upiId
                paymentMethodIv.setImageResource(R.drawable.upi_logo)
                paymentMethodInfoTv.visibility = View.VISIBLE
                paymentMethodTv.text =
                    details?.get("method").toString().replaceFirstChar { it.uppercase() }
            }
            "netBanking" -> {
                bank = details?.get("bank").toString()
                val bankName = details?.get("bank_name").toString()
                paymentMethodTv.text =
                    details?.get("method").toString().replaceFirstChar { it.uppercase() }
                paymentMethodInfoTv.text = bankName
                paymentMethod = details?.get("method").toString()
                paymentMethodInfoTv.visibility = View.VISIBLE
                // Known bank codes get their own logo, and any other code shows the generic bank
                // icon.
                when (bank) {
                    "NB_KOTAK" -> {
                        paymentMethodIv.setImageResource(R.drawable.kotak_bak_logo)
                    }
                    "NB_ICICI" -> {
                        paymentMethodIv.setImageResource(R.drawable.icici_bank_logo)
                    }
                    "NB_AXIS" -> {
                        paymentMethodIv.setImageResource(R.drawable.axis_bank_logo)
                    }
                    else -> {
                        paymentMethodIv.setImageResource(R.drawable.ic_bank)
                    }
                }
            }
            "simpl" -> {
                paymentMethodInfoTv.text = "Simpl"
                paymentMethodIv.setImageResource(R.drawable.simpl_logo)
                paymentMethodInfoTv.visibility = View.VISIBLE
                // The pay handler compares against "Simpl" with a capital S, while the result
                // launcher writes "simpl" to preferences.
                paymentMethod = "Simpl"
                paymentMethodTv.text = "Easy No Cost EMI by".replaceFirstChar { it.uppercase() };
            }
        }
    }

    /**
     * Closes any open variant sheet before building a new one for the tapped item.
     */
    override fun onSelectSizeSelected(item: GetCartResponse.Item) {
        selectVariantDialog?.dismiss()
        initSelectVariantBottomSheet(item)
    }

    /**
     * Asks for a quantity change of 1 on this variant. The minus button is disabled until the
     * server answers and then re-enabled. On success the cart reloads and the minus icon switches
     * to the remove icon, since the quantity is now above 1.
     */
    override fun onIncreaseQuantity(item: GetCartResponse.Item, minusBtn: ImageView) {
        minusBtn.isEnabled = false
        if (userId == null) {
            return
        }
        val request = UpdateCartItemRequest(
            item.catalog_id,
            userId!!,
            1,
            item.variant_id,
        )
        if (token != null) {
            viewModel.updateCartItem(token!!, request).observe(this) {
                minusBtn.isEnabled = true
                if (it.success) {
                    updateCart(false)
                    minusBtn.setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_remove)
                    )
                }
            }
        }
    }

    /**
     * Lowers the quantity: an item above quantity 1 sends -1, and an item at quantity 1 sends 0.
     * First it checks whether the drop would leave the total under the applied coupon's minimum
     * purchase. If so, it deletes the coupon without waiting for the reply.
     */
    override fun onDecreaseQuantity(item: GetCartResponse.Item, minusBtn: ImageView) {
        if (userId == null) {
            return
        }

        // Uses the same discount rule as updateCart. flat_off subtracts the value; percent_off
        // takes that percent of the retail price, capped at max_value. For example, 10% of 500 is
        // 50, capped at 30, which gives a discounted price of 470.
        var discount = 0;
        try {
            if(item.discount_info != null) {
                if (item.discount_info.type == "flat_off") {
                    discount = item.discount_info.value.toInt();
                } else if (item.discount_info.type == "percent_off") {
                    discount =
                        ((item.discount_info.value / 100.0) * item.retail_price.value).toInt()
                    if (discount > item.discount_info.max_value) {
                        discount = item.discount_info.max_value
                    }
                }
            }

            val discountedPrice = item.retail_price.value - discount;
            // Worked check: grandTotal "₹1,200" parses to 1200, and 1200 - 470 = 730. A minimum of
            // 1000 is above 730, so the coupon is deleted. Parsing relies on the rupee_symbol
            // resource matching the ₹ prefix and on comma grouping. If that fails, or if
            // grandTotal is not set yet, the exception is caught and the coupon check is skipped.
            if (couponMinimumPurchaseVal != null) {
                if (couponMinimumPurchaseVal!!.toDouble() > (grandTotal.removePrefix(
                        resources.getString(
                            R.string.rupee_symbol
                        )
                    ).replace(",", "").toInt() - discountedPrice)
                ) {
                    viewModel.deleteCoupon(token!!, userId!!).observe(this) {
                    }
                }
            }
        }catch (exception : Exception){
            exception.printStackTrace()
        }
        // The quantity values here mirror onIncreaseQuantity: -1 steps down, and 0 is sent for an
        // item at quantity 1.
        val request: UpdateCartItemRequest
        if (item.quantity > 1) {
            request = UpdateCartItemRequest(
                item.catalog_id,
                userId!!,
                -1,
                item.variant_id,
            )
        } else {

            request = UpdateCartItemRequest(
                item.catalog_id,
                userId!!,
                0,
                item.variant_id,
            )
            try {
                for (i in item.catalog_info.variants){
                    if(i.id == item.variant_id)
                        i.sku
                }
            }catch (exception : Exception){
                exception.printStackTrace()
            }
        }

        minusBtn.isEnabled = false
        if (token != null) {
            // An empty or missing item list in the reply switches to the empty layout. Otherwise
            // the minus icon is chosen from the quantity the item had before this request, and the
            // cart reloads.
            viewModel.updateCartItem(token!!, request).observe(this) {
                minusBtn.isEnabled = true
                if (it.success) {
                    if (it.payload != null) {
                        if (it.payload.items == null) {
                            inflateEmptyCartLayout()
                        } else {
                            if (item.quantity > 1) {
                                minusBtn.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_remove)
                                )
                            } else {
                                minusBtn.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_delete)
                                )
                            }
                            updateCart(false)
                        }
                    } else {
                        inflateEmptyCartLayout()
                    }
                }
            }
        }
    }

    /**
     * For items added through a creator source, the creator's username and id are saved as journey
     * data before the product opens, and the product opens only if that lookup succeeds. Items
     * without a source open directly.
     */
    override fun onProductSelected(item: GetCartResponse.Item) {
        if (item.source != null) {
            viewModel.getInfluencerInfo(item.source.id, token!!)
                .observe(this@CartActivity, Observer {
                    if (it.success) {
                        sharedPreference.setJourneyData(this, "creator_username", it.payload?.username)
                        sharedPreference.setJourneyData(this, "creator_id", item.source.id)
                        val intent = Intent(this, ProductDetailsActivity::class.java)
                        intent.putExtra("brandId", item.brand_id)
                        intent.putExtra("id", item.catalog_id)
                        startActivity(intent)
                    }
                })
        } else {
            val intent = Intent(this, ProductDetailsActivity::class.java)
            intent.putExtra("brandId", item.brand_id)
            intent.putExtra("id", item.catalog_id)
            startActivity(intent)
        }
    }

    /**
     * Builds a fresh variant sheet for one cart item. The adapter gets the item's variants and the
     * variant ids already in the cart, and picking one stores newVariantId through
     * onVariantSelect.
     */
    private fun initSelectVariantBottomSheet(item: GetCartResponse.Item) {
        val selectVariantBottomSheet = LayoutInflater.from(this).inflate(
            R.layout.bottomsheet_select_size, null
        )
        selectVariantDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialogTheme).also {
                it.setContentView(selectVariantBottomSheet)
            }
        val sizeGuideLayout =
            selectVariantBottomSheet.findViewById<LinearLayout>(R.id.size_guide_layout)
        val cantFindSizeLayout =
            selectVariantBottomSheet.findViewById<LinearLayout>(R.id.cant_find_layout)
        sizeGuideLayout.visibility = View.GONE
        cantFindSizeLayout.visibility = View.GONE

        if (item.source != null) {
            source = AddToCartRequestBody.Source(item.source.id, item.source.type)
        }

        // Variant ids of every cart line, handed to the adapter alongside the variant list.
        val dataSet = ArrayList<String>()
        for (i in productsAdapter.dataSet) {
            dataSet.add(i.variant_id)
        }

        selectVariantBottomSheet.findViewById<View>(R.id.divider).visibility = View.GONE
        selectVariantBottomSheet.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager =
                LinearLayoutManager(this@CartActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter =
                CartVariantAdapter(
                    this@CartActivity,
                    item.catalog_info.variants as ArrayList<GetCartResponse.Variant>,
                    dataSet,
                    this@CartActivity
                )
        }
        selectVariantBottomSheet.findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            selectVariantDialog?.behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Done replaces the line. It sends quantity 0 for the old variant, and only when that
        // reply carries a payload does it add the new variant with the same quantity and source.
        // With no variant picked, it just hides the sheet.
        selectVariantBottomSheet.findViewById<Button>(R.id.done_btn).setOnClickListener {
            selectVariantDialog?.behavior?.state = BottomSheetBehavior.STATE_HIDDEN
            if (token == null) {
                return@setOnClickListener
            }
            if (userId == null) {
                return@setOnClickListener
            }
            val request = UpdateCartItemRequest(
                item.catalog_id,
                userId!!,
                0,
                item.variant_id,
            )
            if (newVariantId != null) {
                viewModel.updateCartItem(token!!, request).observe(this) { products ->
                    if (products.payload == null) {
                        Toast.makeText(this, "Something went wrong. Please try again", Toast.LENGTH_LONG).show()
                        return@observe
                    }
                    val requestNew = AddToCartRequestBody(
                        item.catalog_id,
                        userId!!,
                        item.quantity,
                        newVariantId!!,
                        source
                    )
                    viewModel.addToCart(token!!, requestNew).observe(this) { productsNew ->
                        newVariantId = null
                        if (productsNew.payload != null) {
                            if (productsNew.payload.items == null) {
                                inflateEmptyCartLayout()
                            } else {
                                updateCart(false)
                            }
                        } else {
                            inflateEmptyCartLayout()
                        }
                    }
                }
            }
        }
        selectVariantDialog?.show()
    }

    /**
     * Fetches the cart and refreshes everything derived from it: the adapter, the per-line price
     * list, the item count, COD availability, the address fields, the formatted totals and the
     * coupon state. couponApplied set to true stops initialAmount from being reset to the grand
     * total after applyCoupon. The try covers only starting the request, because the observer runs
     * later outside it. Without a user id or token, the empty layout is shown.
     */
    private fun updateCart(couponApplied : Boolean) {
        try {
            if (userId != null && token != null) {
                val products = viewModel.getCart(token!!, userId!!)
                products.observe(this) {
                    shimmerFrameLayout?.stopShimmer()
                    shimmerFrameLayout?.visibility = View.GONE
                    // A failed load still goes on to read the payload when one came back.
                    if (!it.success) {
                        Toast.makeText(this, it.error, Toast.LENGTH_LONG).show()
                    }
                    if (it.payload != null) {
                        val emptyCartError = it.payload.items.isNullOrEmpty()
                        if (!emptyCartError) {
                            // A new adapter is built on each load, with the cart's coupon passed
                            // in.
                            productsAdapter = CartProductsAdapter(this,
                                it.payload.items as ArrayList<GetCartResponse.Item>,
                                this,
                                it.payload.coupon);
                            productsRv?.adapter = productsAdapter

                            var totalQuantity = 0
                            itemPriceAndBrandIdList.clear()
                            // Line price example: retail 500 with flat_off 50 at quantity 2 gives
                            // (500 - 50) × 2 = 900.
                            for (items in it.payload.items) {
                                var discount: Int = 0
                                if(items.discount_info != null) {
                                    if (items.discount_info.type == "flat_off") {
                                        discount = items.discount_info.value.toInt();
                                    } else if (items.discount_info.type == "percent_off") {
                                        discount =
                                            ((items.discount_info.value / 100.0) * items.retail_price.value).toInt()
                                        if (discount > items.discount_info.max_value) {
                                            discount = items.discount_info.max_value
                                        }
                                    }
                                }

                                itemPriceAndBrandIdList.add(
                                    ItemToBeBought(
                                        items.brand_id, (items.retail_price.value - discount)
                                            .toInt() * items.quantity
                                    )
                                )
                                totalQuantity += items.quantity;

                                // The COD flags and the eligibility check are updated once per
                                // cart line, inside the loop.
                                if(!items.brand_info.is_cod_available) {
                                    brandName = items.brand_info.name!!
                                    codAvailable = false
                                }else{
                                    codAvailable = true
                                }
                                checkEligibility()
                            }
                            cartItemsQuantityTv.text = totalQuantity.toString() + " items"
                            payNowOriginal.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.textViewPDHeading).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.linearLayoutCoupon).visibility = View.VISIBLE
                        } else {
                            // An empty cart also removes any coupon on the server, and the reply
                            // is ignored.
                            inflateEmptyCartLayout()
                            viewModel.deleteCoupon(token!!, userId!!).observe(this) {

                            }
                        }
                        // The server-stored shipping address fills the fields used by the pay
                        // checks and by sendSimplData. line2 and display_name keep their previous
                        // values when they are absent.
                        if (it.payload.shipping_address != null) {
                            paymentDetailsBottomSheet.findViewById<TextView>(R.id.delivery_address_tv).text =
                                it.payload.shipping_address.plain_address
                            city = it.payload.shipping_address.city
                            addressId = it.payload.shipping_address.id
                            stateName = it.payload.shipping_address.state.name
                            contactNo = it.payload.shipping_address.contact_number.number
                            addressLine1 = it.payload.shipping_address.line1
                            if (it.payload.shipping_address.line2 != null)
                                addressLine2 = it.payload.shipping_address.line2.toString()
                            plainAddress = it.payload.shipping_address.plain_address
                            district = it.payload.shipping_address.district
                            if (it.payload.shipping_address.display_name != null)
                                addressName = it.payload.shipping_address.display_name
                            pinCode = it.payload.shipping_address.postal_code
                        }
                        if(!couponApplied){
                            initialAmount = it.payload.grand_total.value.toInt()
                        }
                        // DecimalFormat() uses the default locale's grouping. For example, 12345
                        // becomes "₹12,345" where the grouping separator is a comma.
                        grandTotal =
                            "\u20B9${DecimalFormat().format(it.payload.grand_total.value.toInt())}"
                        totalPrice =
                            "\u20B9${DecimalFormat().format(it.payload.total_price.value.toInt())}"
                        discount =
                            "\u20B9${DecimalFormat().format(it.payload.total_discount.value.toInt())}"

                        // When the cart reports a coupon value, that value is added back to get
                        // the pre-coupon amount, whatever couponApplied says.
                        if (it.payload.coupon_value != null) {
                            couponDiscount =
                                "- \u20B9${DecimalFormat().format(it.payload.coupon_value.value)}"
                            initialAmount = it.payload.grand_total.value.toInt() + it.payload.coupon_value.value;

                        }
                        // The applied code is shown in green through HTML font markup, and a
                        // brand-restricted coupon adds a note.
                        if(it.payload.coupon != null){
                            appliedCouponCode = it.payload.coupon.code
                            val startcolorString = "<font color='#23D087'>"
                            val endcolor = "</font>"
                            val couponTvText = "\" $startcolorString$appliedCouponCode$endcolor \" applied"
                            appliedCouponTv.setText(Html.fromHtml(couponTvText));
                            if (it.payload.coupon.applicable_on.name == "brand") {
                                appliedCouponSubTv.text = "Coupon applied on specified brands"
                                appliedCouponSubTv.visibility = View.VISIBLE
                            }
                            couponMinimumPurchaseVal = it.payload.coupon.min_purchase_value.value
                            appliedCouponTv.visibility = View.VISIBLE
                            applyCouponImagebutton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_close_coupon
                                )
                            )
                            // With the id set, the coupon button now removes the coupon.
                            appliedCouponId = it.payload.coupon.id
                        }else{
                            appliedCouponCode = null
                            appliedCouponId = null
                            appliedCouponTv.text = "Apply Coupon"
                            applyCouponImagebutton.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_arrow_down_sign_to_navigate
                                )
                            )
                            // With no coupon, the price sheet shows "Free Delivery" in the coupon
                            // row.
                            couponDiscount = "Free Delivery"

                        }

                        grandTotalTv.text = grandTotal
                        paymentDetailsGrandTotalTv.text = grandTotal
                    }
                }
            } else {
                inflateEmptyCartLayout()
            }
        } catch (exception: Exception){
            exception.printStackTrace()
        }
    }

    /**
     * Shares the delivery address with the server for the "Simpl" order. The state name is mapped
     * to a code through AddressUtil, with "Not Found" as the fallback. It returns without sending
     * when line1 is missing, and a blank line2 is sent as empty text.
     */
    private fun sendSimplData(orderId: String, orderAmount: String) {
        val addressUtil = AddressUtil()
        addressUtil.init()
        val addressMap = addressUtil.map
        val stateCode = addressMap[stateName] ?: "Not Found"
        if (addressLine1 == null)
            return
        if (addressLine2 == null)
            addressLine2 = ""
        val shareSimplRequest: ShareSimplDataRequest? =
            if (addressId != null) {
                if (addressName != null) {
                    // A request is built only when address id and receiver name are set. The other
                    // fields are read with !!, so any field still null throws out to the caller's
                    // catch. The number is sent with the fixed country code "+91".
                    val address = ShareSimplDataRequest.Address(
                        city!!,
                        addressName!!,
                        district!!,
                        addressId!!,
                        addressLine1!!,
                        addressLine2!!,
                        ExpressCheckoutRequest.PhoneNo(contactNo!!, "+91"),
                        plainAddress!!,
                        pinCode!!,
                        ExpressCheckoutRequest.State(
                            stateCode.toString(),
                            stateName!!
                        )
                    )
                    ShareSimplDataRequest(
                        orderId,
                        orderAmount,
                        address,
                        "mobile",
                        "android"
                    )
                } else {
                    null
                }
            } else {
                null
            }
        // A successful share sets simpl_first in the auth preferences, and a failure is ignored.
        if (token != null && shareSimplRequest != null) {
            viewModel.shareSimplData(
                token!!,
                shareSimplRequest
            ).observe(this, Observer {
                if (it.success) {
                    val sharedPreferences: SharedPreferences =
                        getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.putBoolean("simpl_first", true).apply()
                }
            })
        }
    }

    /**
     * Records the pick only. The done button in the variant sheet acts on it.
     */
    override fun onVariantSelect(variant: GetCartResponse.Variant) {
        newVariantId = variant.id
    }

    /**
     * Builds a fresh coupon sheet: a list of server coupons filtered and ordered by
     * validateCoupons, plus a field for typing a code. Tapping a listed coupon or the apply text
     * both go through applyCoupon.
     */
    private fun displayCouponBottomSheet() {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.bottomsheet_coupons, null)
        couponDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).also {
            it.setContentView(view)
        }
        val shimmerFrameLayout: ShimmerFrameLayout? = view.findViewById(R.id.shimmer_coupons)
        shimmerFrameLayout?.startShimmer()
        val couponsRv = view.findViewById<RecyclerView>(R.id.coupon_rv).apply {
            layoutManager = LinearLayoutManager(this@CartActivity)
        }

        // The adapter receives initialAmount and the per-line price list, along with the applied
        // coupon id so it can mark that coupon.
        val couponsAdapter =
            CouponsAdapter(
                this,
                ArrayList(),
                object : CouponsAdapter.OnItemSelectedListener {
                    override fun onApplyCoupon(item: GetCouponsResponse.Payload) {

                        Integer.parseInt(
                            grandTotal.removePrefix(getString(R.string.rupee_symbol)).replace(",", "")
                        )
                        applyCoupon(item.code!!)
                    }
                },
                initialAmount,
                itemPriceAndBrandIdList
            );
        couponsRv.adapter = couponsAdapter
        couponsAdapter.selectedCouponId = appliedCouponId;


        // A failed fetch or a null payload shows the no-coupons text instead of the list.
        if (token != null) {
            viewModel.getCoupon(token!!).observe(this) {
                shimmerFrameLayout?.stopShimmer()
                shimmerFrameLayout?.visibility = View.GONE
                if (it.success && it.payload != null) {
                    couponsAdapter.dataSet.addAll(validateCoupons(it.payload as ArrayList<GetCouponsResponse.Payload>))
                    couponsAdapter.notifyDataSetChanged()
                    couponsRv?.visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.no_coupons_text)?.visibility = View.VISIBLE
                }
            }
        }
        // The apply text sends the field's content as it is, even when the field is empty.
        val editTextCoupon = view.findViewById<EditText>(R.id.searchEditText)
        val applyCouponTv = view.findViewById<TextView>(R.id.apply_tv)
        editTextCoupon.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Highlights the apply action once a code has been typed
            override fun afterTextChanged(s: Editable?) {
                applyCouponTv.setTextColor(
                    ContextCompat.getColor(
                        this@CartActivity,
                        if (s.isNullOrEmpty()) R.color.gray else R.color.orange
                    )
                )
            }
        })
        applyCouponTv.setOnClickListener {
            applyCoupon(editTextCoupon.text.toString())
        }
        couponDialog?.show()
    }

    /**
     * Marks each coupon as active or inactive, with a reason and its savings, then orders the
     * list. Active coupons are swapped forward to nextActiveIndex. The applied coupon is shifted
     * to index 0 with savings of Integer.MAX_VALUE. ArrayList.set is not a structural change, so
     * swapping while iterating does not throw.
     */
    private fun validateCoupons(coupons: ArrayList<GetCouponsResponse.Payload>): java.util.ArrayList<GetCouponsResponse.Payload> {
        if (coupons.size > 1) {
            // The first sort puts lower minimum purchases earlier, which is the order the loop
            // visits coupons in.
            coupons.sortBy { it.min_purchase_value.value }
        }
        var nextActiveIndex : Int = 0
        var index : Int = 0;
        for (coupon in coupons) {
            val simpleDateFormatServer: SimpleDateFormat?
            var validUntilUtc: Date? = null
            var validFrom: Date? = null
            var validUntil: Date? = null

            // Converting all timestamp received from the server to the device's current timezone and to comparable format
            simpleDateFormatServer = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            // The 'Z' is quoted in the pattern, so it is matched as a literal letter, and the zone
            // has to be set to UTC explicitly to read the server times. A malformed timestamp
            // throws ParseException out of this method.
            simpleDateFormatServer.timeZone = TimeZone.getTimeZone("UTC")
            // valid_before is the end of the window and valid_after is the start.
            validUntilUtc = simpleDateFormatServer.parse(coupon.valid_before)
            validFrom = simpleDateFormatServer.parse(coupon.valid_after)
            val simpleDateFormat: SimpleDateFormat? =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            simpleDateFormat?.setTimeZone(TimeZone.getDefault())
            val validUntilLocalString: String =
                simpleDateFormat!!.format(validUntilUtc)
            val validFromLocalString: String =
                simpleDateFormat.format(validFrom)
            val date = Date()
            validUntil = simpleDateFormat.parse(validUntilLocalString)
            validFrom = simpleDateFormat.parse(validFromLocalString)
            // The coupon already applied to the cart skips every check.
            if (appliedCouponCode != coupon.code) {
                // A brand coupon becomes inactive when it is expired, when no cart line has a
                // listed brand, or when the brand subtotal is under the minimum. For example, a
                // minimum of 1000 with a brand subtotal of 750 gives "Add ₹250", with bold markup
                // around the amount.
                if (coupon.applicable_on.name == "brand") {
                    if (isCouponExpired(date, validFrom!!, validUntil!!)) {
                        coupon.active = false
                        index++;
                        continue
                    }else if (!isCouponApplicable(coupon)) {
                        coupon.active = false
                        coupon.errorMessage = "This coupon is only available on specified brands."
                        index++;
                        continue
                    } else {
                        // Savings are computed on the brand subtotal, not on the whole cart.
                        val brandPricePair = calculateGrandTotal(coupon);
                        Log.d("totalPriceCalculated",brandPricePair.toString())
                        Log.d("totalMinPrice",coupon.min_purchase_value.value.toString());
                        if (brandPricePair < coupon.min_purchase_value.value) {
                            val differenceVal = coupon.min_purchase_value.value - brandPricePair;
                            coupon.active = false
                            index++;
                            coupon.errorMessage = "Add <b>${resources.getString(R.string.rupee_symbol)}" + differenceVal + "</b> to avail this offer."
                            continue
                        } else {
                            coupon.active = true;
                            coupon.savings = calculateMoneySaved(brandPricePair, coupon);
                            val copy = coupons[nextActiveIndex];
                            coupons[nextActiveIndex] = coupon;
                            coupons[index] = copy;
                        }
                    }
                } else {
                    // Other coupons are checked against initialAmount, the cart total before any
                    // coupon.
                    if (isCouponExpired(date, validFrom!!, validUntil!!)) {
                        coupon.active = false
                        index++;
                        continue
                    } else if (initialAmount < coupon.min_purchase_value.value) {
                        val differenceVal = coupon.min_purchase_value.value - initialAmount
                        coupon.active = false
                        index++;
                        coupon.errorMessage = "Add ${resources.getString(R.string.rupee_symbol)}" + differenceVal + " to avail this offer."
                        continue
                    } else {
                        coupon.active = true;
                        coupon.savings = calculateMoneySaved(initialAmount, coupon);
                        val copy = coupons[nextActiveIndex];
                        coupons[nextActiveIndex] = coupon;
                        coupons[index] = copy;
                    }
                }
            } else {
                // The applied coupon moves to the front by shifting each earlier entry one place
                // to the right.
                coupon.active = true;
                coupon.errorMessage = "Applied";
                coupon.savings = Integer.MAX_VALUE;
                val copy = coupons[index];
                var i = index;
                while (i!=0)
                {
                    coupons[i] = coupons[i-1];
                    i--;
                }

                coupons[0] = copy;
            }
            // Only active and applied coupons reach this point. Inactive ones skip it with
            // continue, so the next active coupon is swapped into the first inactive slot.
            index++;
            nextActiveIndex++;
        }
        // This sort by savings decides the final order. It is stable, so coupons with equal
        // savings keep their earlier order, and the applied coupon, with the largest value, stays
        // first.
        if (coupons.size > 1) {
            coupons.sortByDescending { it.savings }
        }
       return coupons;
    }

    /**
     * Returns the rupee saving for a coupon on a given amount, capped by max_discount when the
     * coupon has one.
     */
    private fun calculateMoneySaved(
        cartPrice: Int,
        coupon: GetCouponsResponse.Payload
    ): Int {
        var moneySavings : Int;

        // Percent coupons are truncated toward zero. For example, 15% of 1999 is 299.85, which
        // becomes 299, and a max_discount of 200 then lowers it to 200. Any other type saves the
        // flat value.
        if (coupon.type == "percent_off") {
            moneySavings = (coupon.value * 1.0 * 0.01 * (cartPrice * 1.0)).toInt();
        } else {
            moneySavings = coupon.value;
        }
        if (coupon.max_discount != null) {
            if (moneySavings > coupon.max_discount.value)
            {
                moneySavings = coupon.max_discount.value;
            }
        }
        return moneySavings;
    }

    /**
     * Sums the line prices of cart lines whose brand is listed on the coupon. For example, lines A
     * 900, B 400 and A 300 with ids [A] give 1200.
     */
    private fun calculateGrandTotal(
        coupon: GetCouponsResponse.Payload
    ): Int {
        var grandTotalCalculated : Int = 0;
        val currentCartBrandsWithPrice = itemPriceAndBrandIdList;
        val currentBrands = ArrayList<String?>()
        for(i in currentCartBrandsWithPrice){
            currentBrands.add(i.brandId)
        }
        // A brand id listed twice in applicable_on.ids adds its lines twice.
        for (i in coupon.applicable_on.ids) {
            if (currentBrands.contains(i)) {
                var itemsBought = ArrayList<@JvmSuppressWildcards ItemToBeBought>(currentCartBrandsWithPrice.filter { cartItem -> cartItem.brandId == i })
                for(i in itemsBought){
                    grandTotalCalculated += i.itemPrice!!
                }
            }
        }
        return grandTotalCalculated;
    }

    /**
     * True as soon as any cart line's brand is among the coupon's ids. An empty cart list gives
     * false.
     */
    private fun isCouponApplicable(
        coupon: GetCouponsResponse.Payload
    ): Boolean {
        val currentCartBrandsWithPrice = itemPriceAndBrandIdList;
        for(i in currentCartBrandsWithPrice){
            if (coupon.applicable_on.ids.contains(i.brandId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both bounds are inclusive, so a time exactly equal to either one counts as valid.
     */
    private fun isCouponExpired(date : Date, validFrom : Date, validUntil: Date): Boolean {
        if (date.compareTo(validFrom) < 0 || date.compareTo(validUntil) > 0) {
            return true
        }
        return false
    }

    /**
     * Applies a code on the server. On success it stores the code and id, closes the coupon sheet
     * and reloads with couponApplied set, so initialAmount is not replaced by the discounted
     * total. A rejected code only shows a toast.
     */
    private fun applyCoupon(code: String) {
        if (token != null) {
            viewModel.applyCoupon(token!!, hashMapOf("code" to code), userId!!).observe(this) {
                if (it.success && it.payload != null) {
                    appliedCouponCode = it.payload.coupon?.code
                    appliedCouponId = it.payload.coupon?.id
                    couponDialog?.cancel()
                    // The reload fills appliedCouponTv, the coupon button icon and
                    // couponMinimumPurchaseVal from the new cart.
                    updateCart(true)
                } else {
                    Toast.makeText(this, "This coupon can not be applied", Toast.LENGTH_SHORT)
                        .show()
                }
            }

        }
    }

    /**
     * Called by the checkout SDK after a COD checkout succeeds. It opens the success screen with
     * the amount and order id saved from the checkoutCOD response.
     */
    override fun onPaymentSuccess(jsonObject: JSONObject?) {
        val i = Intent(this, PaymentSuccessfullActivity::class.java);
        i.putExtra("cod", true);
        i.putExtra("grand_total", grandIntentTotal as Serializable?);
        i.putExtra("order_id", orderIdIntent);
        i.putExtra("method", "cod")
        startActivity(i);
    }

    /**
     * Called by the checkout SDK when a COD checkout fails. It opens the failure screen with the
     * saved amount and order id, then shows the SDK's message in a toast.
     */
    override fun onPaymentError(errorMessage: String?) {
        val i = Intent(this, PaymentFailedActivity::class.java);
        i.putExtra("cod", true);
        i.putExtra("grand_total", grandIntentTotal as Serializable?);
        i.putExtra("order_id", orderIdIntent);
        i.putExtra("method", "cod")
        startActivity(i);
        Toast.makeText(this, "Payment Fail: " + errorMessage, Toast.LENGTH_LONG).show();
    }
}
