/*
 * Drives the store app's checkout and order screens under Robolectric and checks both what they
 * show and what the backend store records. Each test starts from AppDriver.backend() and clears
 * the HyperServices and Razorpay paid switches afterwards, so a gateway outcome one test sets does
 * not carry into the next. The helpers build on one another: cart() signs in, adds one line and
 * opens the payment sheet; pay() or pick() opens the methods screen, lets the test choose, then
 * back() replays Android's result hand-off to the caller; the test then follows whatever activity
 * the payment started. Order tests either seed a confirmed order through placed() or use the
 * orders already in the store.
 */
package com.drarorix.store

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.drarorix.backend.BackendServer
import com.drarorix.backend.lj
import com.drarorix.backend.obj
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.deliveryAddress.DeliveryAddressActivity
import com.drarorix.store.ui.activities.myAddress.MyAddressActivity
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.drarorix.store.ui.activities.razorpay.CustomRazorpayActivity
import com.drarorix.store.ui.activities.simpl.SimplTransactionActivity
import com.drarorix.store.ui.activities.upiIntentLoading.UpiIntentLoadingActivity
import com.lorsalix.sdk.LorsaLixActivity
import com.razorpay.Razorpay
import `in`.juspay.services.HyperServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.app.DownloadManager
import android.content.Context
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleItemFragment
import com.drarorix.store.model.order.OrderItem
import com.drarorix.store.ui.activities.orderDetails.OrderDetails
import com.drarorix.store.ui.activities.orderLists.OrdersActivity

/** Addresses, the cart's payment sheet and every way a payment leaves the app, orders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class CheckoutOrderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so every use reads whatever BackendServer.store is at that
     * moment rather than one captured when the test object was built.
     */
    private val store get() = BackendServer.store

    @Before
    fun backend() {
        // Runs before every test, so each test starts from AppDriver's backend setup and not from
        // what an earlier test left behind.
        AppDriver.backend()
    }

    @After
    fun unpaid() {
        // Tests that need a charged payment set these to true; resetting both after each test
        // means every other test sees gateways answering unpaid, which is why the net banking
        // tests expect the failed screen.
        HyperServices.paid = false; Razorpay.paid = false
    }

    /** The cart of [phone] holding one of [catalog]'s first size, loaded, with the payment sheet open. */
    private fun cart(phone: String, catalog: String = "p3"): Pair<CartActivity, Dialog> {
        AppDriver.signIn(phone)
        // The line goes straight into the store for the user with that phone; the variant id is
        // the catalog id plus "-v1", the first size the KDoc refers to.
        store.addLine(store.users.first { it["phone"] == phone }, obj("catalog_id" to catalog, "variant_id" to "$catalog-v1", "quantity" to 1))
        val cart = AppDriver.open<CartActivity>(Intent(app, CartActivity::class.java))
        // The cart counts as loaded once Pay now is visible; only then is it tapped to open the
        // sheet.
        AppDriver.idleUntil { cart.findViewById<View>(R.id.pay_now_tv).visibility == View.VISIBLE }
        cart.findViewById<View>(R.id.pay_now_tv).performClick()
        // The sheet is whatever dialog Robolectric saw shown last, so this relies on the Pay now
        // tap having opened one.
        return cart to ShadowDialog.getLatestDialog()
    }

    /** Hands [child]'s result back to [caller] as Android does when it finishes: paused, the result, resumed. */
    private fun back(caller: Activity, child: Activity) {
        // The child must finish first, or its result code and intent would not yet be final.
        AppDriver.idleUntil { child.isFinishing }
        val android = InstrumentationRegistry.getInstrumentation()
        // Pause, deliver, resume follows Android's order, so the caller's result handling runs
        // while it is paused and its resume code sees the new state.
        android.callActivityOnPause(caller)
        // The request intent is the child's own intent, and the result code and data are read from
        // the child's shadow, exactly as the child set them.
        shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        android.callActivityOnResume(caller)
        // The condition is never true, so this just lets the looper run for its full bound of 2,
        // giving the caller time to act on the result before the test goes on.
        AppDriver.idleUntil(2) { false }
    }

    /** Picks a method on the payment methods screen opened from the sheet, then taps Pay. */
    private fun pay(cart: CartActivity, sheet: Dialog, pick: (PaymentMethodsActivity) -> Unit) {
        sheet.findViewById<View>(R.id.payment_method_layout).performClick()
        // follow(cart) returns the activity the cart started; the cast fails the test at once if
        // the sheet opened anything other than the methods screen.
        val methods = AppDriver.follow(cart) as PaymentMethodsActivity
        pick(methods)
        // The choice is handed back before Pay is tapped, so the sheet pays with the method just
        // picked.
        back(cart, methods)
        sheet.findViewById<View>(R.id.pay_now_tv).performClick()
    }

    private fun row(rv: RecyclerView, i: Int): View {
        // A RecyclerView only has a holder for a row it has bound and laid out, so this waits
        // until row i is loaded and in place.
        AppDriver.idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        // If the wait runs out with no holder, the !! throws and the test fails right here.
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Saves a PNG of a sheet under target/screenshots/, as AppDriver.screenshot does for a screen. */
    private fun shot(d: Dialog, name: String) {
        val v = d.window!!.decorView
        // createBitmap rejects a zero width or height, so a sheet that is not yet laid out still
        // gets a one-pixel bitmap instead of throwing.
        val b = android.graphics.Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        v.draw(android.graphics.Canvas(b))
        // mkdirs creates target/screenshots, relative to the working directory, when it does not
        // exist yet; the stream is closed by use.
        java.io.File("target/screenshots/$name.png").apply { parentFile.mkdirs() }.outputStream().use { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Each pair is a view id in the dialog and the text to put in it; an id the dialog lacks ends
     * in a NullPointerException on setText.
     */
    private fun type(d: Dialog, vararg f: Pair<Int, String>) = f.forEach { (id, t) -> d.findViewById<EditText>(id).setText(t) }

    @Test
    fun addressesAreAddedWithThePinLookupEditedDeletedAndOneChosenForTheCart() {
        // The user with this phone is u3 in the store, as the address check at the end of this
        // test relies on.
        val (cart, sheet) = cart("9000000003")
        sheet.findViewById<View>(R.id.edit_address_btn).performClick()
        val screen = AppDriver.follow(cart) as DeliveryAddressActivity
        val rv = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for the first saved address to show before adding, so the count checks below start
        // from one row.
        row(rv, 0)
        screen.findViewById<View>(R.id.add_new_address_btn).performClick()
        val add = ShadowDialog.getLatestDialog()
        // Only the pin is typed; the wait below shows the app fills state and district from it
        // without more input.
        type(add, R.id.pin_et to "110001")
        AppDriver.idleUntil { add.findViewById<EditText>(R.id.state_et).text.isNotEmpty() }
        assertEquals("Central Delhi", add.findViewById<EditText>(R.id.district_et).text.toString())
        type(add, R.id.name_et to "Meera Shah", R.id.address_et to "5 Janpath", R.id.city_et to "New Delhi")
        add.findViewById<View>(R.id.submit_btn).performClick()
        // Two rows: the address that was there plus the one just submitted.
        AppDriver.idleUntil { rv.adapter!!.itemCount == 2 }
        // The newest address is last in the store, and its state came from the pin lookup, not
        // from typing.
        assertEquals("Delhi", store.addresses.last()["state"])
        row(rv, 1).findViewById<View>(R.id.edit_tv).performClick()
        val edit = ShadowDialog.getLatestDialog()
        type(edit, R.id.address_et to "7 Janpath")
        edit.findViewById<View>(R.id.submit_btn).performClick()
        // Both conditions: the edit dialog has closed and there are still two rows, so editing
        // replaced the address instead of adding one.
        AppDriver.idleUntil { !edit.isShowing && rv.adapter!!.itemCount == 2 }
        assertEquals("7 Janpath", store.addresses.last()["line1"])
        // Row 0 is the original address; it is removed only after the confirmation dialog's yes.
        row(rv, 0).findViewById<View>(R.id.remove_tv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes_tv).performClick()
        AppDriver.idleUntil { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("7 Janpath"), store.addresses.filter { it["user_id"] == "u3" }.map { it["line1"] })
        AppDriver.idleUntil(1) { false }
        AppDriver.screenshot(screen, "checkout-addresses")
        // Tapping a row chooses it; back() then hands that choice to the cart, whose sheet should
        // now show the edited address.
        row(rv, 0).performClick()
        back(cart, screen)
        assertTrue(sheet.findViewById<android.widget.TextView>(R.id.delivery_address_tv).text.startsWith("7 Janpath"))
    }

    @Test
    fun theProfilesAddressBookRejectsAnUnknownPinThenAddsAndDeletes() {
        // This phone belongs to u1, whose addresses the final check filters on.
        AppDriver.signIn("9876543210")
        val book = AppDriver.open<MyAddressActivity>(Intent(app, MyAddressActivity::class.java))
        val rv = book.findViewById<RecyclerView>(R.id.recycler_view)
        // Waiting for row 1 means u1 already has two saved addresses.
        row(rv, 1)
        book.findViewById<View>(R.id.add_new_address_btn).performClick()
        val add = ShadowDialog.getLatestDialog()
        type(add, R.id.pin_et to "999999", R.id.address_et to "5 Janpath", R.id.city_et to "New Delhi")
        // An unknown pin gets no lookup result; the idle gives the lookup time to come back empty
        // before submitting.
        AppDriver.idleUntil(3) { false }
        add.findViewById<View>(R.id.submit_btn).performClick()
        // With the state left blank the dialog refuses to submit and puts the error on the state
        // field.
        assertEquals("Please enter your state", add.findViewById<EditText>(R.id.state_et).error)
        type(add, R.id.pin_et to "110001")
        AppDriver.idleUntil { add.findViewById<EditText>(R.id.state_et).text.toString() == "Delhi" }
        add.findViewById<View>(R.id.submit_btn).performClick()
        // A known pin fills the state, so the same dialog now saves, making three rows.
        AppDriver.idleUntil { rv.adapter!!.itemCount == 3 }
        row(rv, 0).findViewById<View>(R.id.remove_tv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes_tv).performClick()
        AppDriver.idleUntil { rv.adapter!!.itemCount == 2 }
        // After deleting row 0, u1 keeps the other seeded address and the new one, in that order.
        assertEquals(listOf("4th Floor, Tech Park", "5 Janpath"), store.addresses.filter { it["user_id"] == "u1" }.map { it["line1"] })
        AppDriver.screenshot(book, "checkout-address-book")
    }

    @Test
    fun cashOnDeliveryIsVerifiedByOtpAndPlacesTheOrder() {
        val (cart, sheet) = cart("9000000003")
        pay(cart, sheet) { it.findViewById<View>(R.id.cod_btn).performClick() }
        // Paying by cash on delivery opens the OTP screen, not a gateway.
        val sdk = AppDriver.follow(cart) as LorsaLixActivity
        // The backend records the OTP under a key starting with "cod:"; the test reads it from the
        // store rather than from a message.
        AppDriver.idleUntil { store.otps.keys.any { it.startsWith("cod:") } }
        val otp = store.otps.entries.first { it.key.startsWith("cod:") }.value
        // Each of the four digit boxes gets one character of the OTP by index, so the OTP must be
        // at least four characters long.
        listOf(R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour).forEachIndexed { i, id -> sdk.findViewById<EditText>(id).setText(otp.substring(i, i + 1)) }
        AppDriver.screenshot(sdk, "checkout-cod-otp")
        sdk.findViewById<View>(R.id.submit_otp).performClick()
        // The success screen is started from the cart, so it is followed from there.
        val done = AppDriver.follow(cart)
        assertEquals(PaymentSuccessfullActivity::class.java, done.javaClass)
        // Exactly one cart-placed cash-on-delivery order for u3, and it is confirmed.
        assertEquals(listOf("confirmed"), store.orders.filter { it["user_id"] == "u3" && it["payment_mode"] == "cod" && it["via"] == "cart" }.map { it["status"] })
        AppDriver.screenshot(done, "checkout-success")
        done.findViewById<View>(R.id.track_order_button).performClick()
        val orders = AppDriver.follow(done)
        // The orders screen loads asynchronously, so the wait ends once the ordered product's name
        // appears.
        assertTrue(AppDriver.idleUntil { AppDriver.texts(orders).contains("Boxy Crop Top") })
    }

    @Test
    fun aWrongCashOnDeliveryOtpShowsTheServersMessage() {
        val (cart, sheet) = cart("9000000003")
        pay(cart, sheet) { it.findViewById<View>(R.id.cod_btn).performClick() }
        val sdk = AppDriver.follow(cart) as LorsaLixActivity
        AppDriver.idleUntil { store.otps.keys.any { it.startsWith("cod:") } }
        // Every box gets "0", a code the test does not take from the store.
        listOf(R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour).forEach { sdk.findViewById<EditText>(it).setText("0") }
        sdk.findViewById<View>(R.id.submit_otp).performClick()
        val error = sdk.findViewById<android.widget.TextView>(R.id.error_text_view)
        // The message arrives with the server's answer, so the test waits for the text to fill
        // before comparing.
        AppDriver.idleUntil { error.text.isNotEmpty() }
        assertEquals("Incorrect OTP, please try again", error.text.toString())
    }

    @Test
    fun netBankingGoesThroughHyperServicesAndUnpaidShowsTheFailedScreen() {
        val (cart, sheet) = cart("9000000003")
        // Row 1 of the net banking list is picked; HyperServices.paid is left false, so the
        // gateway answers unpaid.
        pay(cart, sheet) { row(it.findViewById(R.id.net_banking_rv), 1).performClick() }
        shot(sheet, "checkout-payment-sheet")
        val failed = AppDriver.follow(cart)
        assertEquals(PaymentFailedActivity::class.java, failed.javaClass)
        AppDriver.screenshot(failed, "checkout-failed")
    }

    @Test
    fun aCardPaymentTheGatewayChargesShowsTheSuccessScreen() {
        // Set before the cart opens, so the gateway charges the card this test submits.
        HyperServices.paid = true
        val (cart, sheet) = cart("9000000003")
        pay(cart, sheet) { m ->
            m.findViewById<View>(R.id.add_card_btn).performClick()
            // Four boxes of four digits each make up the card number.
            listOf(R.id.Card1, R.id.Card2, R.id.Card3, R.id.Card4).forEach { m.findViewById<EditText>(it).setText("4111") }
            listOf(R.id.card_holder_name_tv to "Meera Shah", R.id.expiry_month_et to "12", R.id.expiry_year_et to "2030", R.id.cvv_et to "123").forEach { (id, t) -> m.findViewById<EditText>(id).setText(t) }
            // The submit button is looked up inside the add-card sheet, so it is that sheet's
            // submit that is tapped.
            m.findViewById<View>(R.id.add_card_bs).findViewById<View>(R.id.submit_btn).performClick()
        }
        assertEquals(PaymentSuccessfullActivity::class.java, AppDriver.follow(cart).javaClass)
    }

    @Test
    fun aUpiAppsAnswerDecidesTheUpiPayment() {
        val (cart, sheet) = cart("9000000003")
        pay(cart, sheet) { it.findViewById<View>(R.id.gpay_btn).performClick() }
        val upi = AppDriver.follow(cart) as UpiIntentLoadingActivity
        var toApp: Intent? = null
        // The assignment sits inside the wait because the shadow hands out each started-for-result
        // intent only once; it is kept as soon as the loading screen starts the UPI app.
        AppDriver.idleUntil { toApp = shadowOf(upi).nextStartedActivityForResult?.intent; toApp != null }
        assertEquals("com.google.android.apps.nbu.paisa.user", toApp!!.`package`)
        assertTrue(toApp!!.data.toString().startsWith("upi://pay"))
        // The UPI app answers RESULT_OK but with Status=FAILURE in its response, and the failed
        // screen follows, so the response text decides the outcome, not the result code.
        shadowOf(upi).receiveResult(toApp, Activity.RESULT_OK, Intent().putExtra("response", "txnId=1&Status=FAILURE&txnRef=x"))
        assertEquals(PaymentFailedActivity::class.java, AppDriver.follow(upi).javaClass)
    }

    @Test
    fun simplsPageRedirectsToItsStatus() {
        val (cart, sheet) = cart("9000000003")
        app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit().putBoolean("simpl_first", true).apply()
        pay(cart, sheet) { it.findViewById<View>(R.id.simpl_layout).performClick() }
        val simpl = AppDriver.follow(cart) as SimplTransactionActivity
        val web = simpl.findViewById<android.webkit.WebView>(R.id.webview)
        // The order id the pay page and the status URL must carry comes from the extra the screen
        // was started with.
        val order = simpl.intent.getStringExtra("hypd_order_id")
        // The web view loads the backend's pay page for that order; the base is whatever
        // BackendServer.start() returns.
        assertEquals("${BackendServer.start()}media/pay/$order", shadowOf(web).lastLoadedUrl)
        // A visit to a status URL with status=FAILED is replayed through the web view client's
        // history callback, which is where the screen looks for the outcome.
        shadowOf(web).webViewClient.doUpdateVisitedHistory(web, "https://www.vendor.example/transaction/status?order_id=$order&status=FAILED", false)
        assertEquals(PaymentFailedActivity::class.java, AppDriver.follow(simpl).javaClass)
        // Every order in the group is marked failed in the store, which happens after the screen
        // changes, hence the wait.
        AppDriver.idleUntil { store.orders.filter { it["group"] == order }.all { it["status"] == "failed" } }
    }

    @Test
    fun razorpayPaysWithTheExtrasItIsStartedWith() {
        AppDriver.signIn("9000000003")
        // Each call opens a fresh screen with the same extras, so the unpaid and paid runs differ
        // only in Razorpay.paid.
        fun start() = AppDriver.open<CustomRazorpayActivity>(Intent(app, CustomRazorpayActivity::class.java).putExtra("method", "netbanking")
            .putExtra("bank", "HDFC").putExtra("amount", "₹1,500.50").putExtra("orderId", "order_1").putExtra("hypd_order_id", "grp1")
            .putExtra("contact", "9000000003").putExtra("email", "meera@example.com"))
        val unpaid = start()
        assertEquals(PaymentFailedActivity::class.java, AppDriver.follow(unpaid).javaClass)
        Razorpay.paid = true
        val paid = AppDriver.follow(start())
        // The amount is passed on stripped of its currency sign and thousands comma: ₹1,500.50
        // arrives as 1500.50.
        assertEquals(PaymentSuccessfullActivity::class.java to "1500.50", paid.javaClass to paid.intent.getStringExtra("amount"))
    }
    /** A confirmed order of one [catalog] for [phone], bought through creator in1, as a finished checkout leaves it. */
    private fun placed(phone: String, catalog: String): Map<String, Any?> {
        val u = store.users.first { it["phone"] == phone }
        // One unit of the first size, credited to creator in1's store, sent to the user's default
        // address and paid as prepaid; the null argument is passed as is.
        val o = store.placeOrders(u, listOf(obj("catalog_id" to catalog, "variant_id" to "$catalog-v1", "quantity" to 1, "source" to obj("id" to "in1", "type" to "creator_store"))), store.defaultAddress(u), null, "prepaid")
        // Confirming by group confirms the order this call placed, so it shows up as a placed,
        // cancellable order.
        store.confirm(o[0]["group"] as String)
        return o[0]
    }

    @Test
    fun anOrderIsCancelledWithAReasonReorderedAndItsInvoiceHandedToTheDownloadManager() {
        AppDriver.signIn("9000000003")
        val order = placed("9000000003", "p3")
        val orders = AppDriver.open<OrdersActivity>(Intent(app, OrdersActivity::class.java))
        // The first row is taken to be the order just placed.
        row(orders.findViewById(R.id.order_rv), 0).performClick()
        val details = AppDriver.follow(orders) as OrderDetails
        // Gives the details screen time to finish loading before its screenshot.
        AppDriver.idleUntil(3) { false }
        AppDriver.screenshot(details, "checkout-order-details")
        details.findViewById<View>(R.id.download_invoice_tv).performClick()
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The invoice is handed to the system DownloadManager; its first request must point at the
        // invoice download for this order's id.
        assertTrue(shadowOf(dm.getRequest(0)).uri.toString().endsWith("invoice/download?order_id=${order["id"]}"))
        details.findViewById<View>(R.id.cancel_order_layout).performClick()
        val reasons = ShadowDialog.getLatestDialog()
        // Reason row 3 is chosen, which the later check expects to be recorded as the cancellation
        // reason.
        row(reasons.findViewById(R.id.cancellation_reasons_rv), 3).findViewById<View>(R.id.reason_for_cancellation).performClick()
        reasons.findViewById<View>(R.id.cancel_button).performClick()
        val status = details.findViewById<TextView>(R.id.status_tv)
        // The status text changes only once the backend has answered the cancel.
        AppDriver.idleUntil { status.text == "Cancelled" }
        val item = (order["items"] as List<*>)[0] as Map<*, *>
        assertEquals("cancelled" to "Ordered by mistake", item["status"] to item["reason"])
        // On a cancelled order this button reorders, which leads to the cart.
        details.findViewById<View>(R.id.track_or_reorder_tv).performClick()
        val bag = AppDriver.follow(details)
        assertEquals(CartActivity::class.java.name, bag.javaClass.name)
        val user = store.users.first { it["phone"] == "9000000003" }
        // The reorder put the same catalog item back into the user's cart.
        assertEquals(listOf("p3"), store.cartOf(user).lj("items").map { it["catalog_id"] })
        // emptied again, so the list's Re Order below makes a new line
        row(bag.findViewById(R.id.products_rv), 0).findViewById<View>(R.id.minus_btn).performClick()
        // Waits until the minus tap has removed the line in the store.
        AppDriver.idleUntil { store.cartOf(user).lj("items").isEmpty() }
        details.findViewById<View>(R.id.back_btn).performClick()
        // The details screen is closed and its result handed back, so the list refreshes and shows
        // the cancellation.
        back(orders, details)
        AppDriver.idleUntil { AppDriver.texts(orders).any { it.startsWith("Cancelled") } }
        AppDriver.screenshot(orders, "checkout-orders")
        // Re Order on the list credits the order's own creator
        row(orders.findViewById(R.id.order_rv), 0).findViewById<View>(R.id.textViewTrackOrder).performClick()
        assertEquals(CartActivity::class.java, AppDriver.follow(orders).javaClass)
        assertEquals("in1", (store.cartOf(user).lj("items").single()["source"] as Map<*, *>)["id"])
        // an order without a base price totals from its retail price, as the same order with one
        val noBase = (details.intent.getSerializableExtra("order") as OrderItem).copy(base_price = null)
        // A second details screen gets the same order with no base price, so the two totals can be
        // compared side by side.
        val plain = AppDriver.open<OrderDetails>(Intent(details.intent).putExtra("order", noBase))
        assertEquals(listOf("₹899.00", "₹899.00"), listOf(details, plain).map { it.findViewById<TextView>(R.id.total_amount_value).text.toString() })
    }

    @Test
    fun aShippedOrderIsTrackedAndSupportIsEmailed() {
        AppDriver.signIn("9876543210")
        val orders = AppDriver.open<OrdersActivity>(Intent(app, OrdersActivity::class.java))
        // The seeded tracking number is "TRK" followed by u1's first order id, so the test builds
        // the value the sheet must show.
        val tracking = "TRK" + store.orders.first { it["user_id"] == "u1" }["order_id"]
        row(orders.findViewById(R.id.order_rv), 0).findViewById<View>(R.id.textViewTrackOrder).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet's own views are searched with this file's texts(); the orders screen's texts
        // only serve as the failure message.
        assertTrue(AppDriver.texts(orders).toString(), sheet.window!!.decorView.let { d -> texts(d).contains(tracking) })
        shot(sheet, "checkout-order-track")
        sheet.dismiss()
        // A fake mail app is registered for mailto SENDTO intents so the help tap finds something
        // to send the mail with.
        val mailApp = ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail.app"; name = "Compose"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "mail.app" } } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@shop.example")), mailApp)
        row(orders.findViewById(R.id.order_rv), 0).performClick()
        val details = AppDriver.follow(orders)
        details.findViewById<View>(R.id.need_help_layout).performClick()
        // The help tap's started intent is the mail, whose subject carries the order id without
        // its "TRK" prefix.
        val mail = shadowOf(details).nextStartedActivity
        assertEquals("Order Id : ${tracking.removePrefix("TRK")}", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /**
     * Walks the tree depth first, collecting the text of every TextView, EditText included, and
     * ignoring views without text.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the given fragments first, then each one's child fragments, at every depth.
     */
    private fun frags(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { frags(it.childFragmentManager.fragments) }

    /** Home's pebble feed, then the shown pebble's first tagged product with its first size chosen: the product sheet. */
    private fun product(home: FragmentActivity): Dialog {
        // A resumed PebbleItemFragment is the one on screen; the feed may hold others that are not
        // resumed, and it may take up to 30 to appear.
        AppDriver.idleUntil(30) { frags(home.supportFragmentManager.fragments).any { it is PebbleItemFragment && it.isResumed } }
        val pebble = frags(home.supportFragmentManager.fragments).filterIsInstance<PebbleItemFragment>().first { it.isResumed }
        pebble.requireView().findViewById<View>(R.id.taggedProductLayout).performClick()
        // The tagged products list opens as its own sheet; its first product is opened.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.tagged_products_rv), 0).performClick()
        // The product sheet counts as open once the latest dialog has a Buy now button.
        AppDriver.idleUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_buy_now) != null }
        val pdp = ShadowDialog.getLatestDialog()
        // The first size is chosen so Buy now has a variant to buy.
        row(pdp.findViewById(R.id.rv_pdp_variants), 0).performClick()
        return pdp
    }

    /** Buy now on the product sheet: the payment sheet. */
    private fun buyNow(pdp: Dialog): Dialog {
        pdp.findViewById<View>(R.id.btn_buy_now).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /** The sheet's address button, the first saved address chosen. */
    private fun chooseAddress(home: FragmentActivity, sheet: Dialog) {
        sheet.findViewById<View>(R.id.edit_address_btn).performClick()
        // The address screen is started from the home activity that hosts the sheets.
        val screen = AppDriver.follow(home)
        row(screen.findViewById(R.id.recycler_view), 0).performClick()
        back(home, screen)
    }

    private fun pick(home: FragmentActivity, sheet: Dialog, pick: (PaymentMethodsActivity) -> Unit) {
        sheet.findViewById<View>(R.id.payment_method_layout).performClick()
        val methods = AppDriver.follow(home) as PaymentMethodsActivity
        pick(methods)
        // Unlike pay(), this does not tap Pay, so the test can still change the sheet first.
        back(home, methods)
    }

    @Test
    fun buyNowFromAPebblesProductTakesAnAddressACouponAndNetBanking() {
        AppDriver.signIn("9000000003")
        val home = AppDriver.launch() as FragmentActivity
        val sheet = buyNow(product(home))
        chooseAddress(home, sheet)
        // u3's first saved address is the one chosen.
        assertTrue(sheet.findViewById<TextView>(R.id.delivery_address_tv).text.startsWith("22 Marine Drive"))
        pick(home, sheet) { row(it.findViewById(R.id.net_banking_rv), 1).performClick() }
        sheet.findViewById<View>(R.id.apply_coupon_layout).performClick()
        val coupons = ShadowDialog.getLatestDialog()
        // both apply to this product, worked out by the app: offered, neither shown as applied
        val offered = (0..1).map { row(coupons.findViewById(R.id.coupon_rv), it).findViewById<TextView>(R.id.apply_tv) }
        // Each of the first two coupons shows Apply and can still be tapped.
        assertEquals(listOf("Apply" to true, "Apply" to true), offered.map { it.text.toString() to it.isEnabled })
        shot(coupons, "checkout-buy-now-coupons")
        coupons.findViewById<EditText>(R.id.searchEditText).setText("WELCOME10")
        coupons.findViewById<View>(R.id.apply_tv).performClick()
        // The coupon counts as applied once its toast shows.
        AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == "Coupon applied!" }
        shot(sheet, "checkout-buy-now-sheet")
        // The grand total is the one left after the coupon.
        assertEquals("₹1890", sheet.findViewById<TextView>(R.id.grand_total_tv).text.toString())
        sheet.findViewById<View>(R.id.pay_now_tv).performClick()
        // Net banking stays unpaid, so the failed screen follows, yet the order is recorded.
        assertEquals(PaymentFailedActivity::class.java, AppDriver.follow(home).javaClass)
        val o = store.orders.last()
        // The last order carries the user, payment mode, coupon code and the catalog id of its one
        // item.
        assertEquals(listOf("u3", "prepaid", "WELCOME10", "p1"), listOf(o["user_id"], o["payment_mode"], o["coupon"], ((o["items"] as List<*>)[0] as Map<*, *>)["catalog_id"]))
    }

    @Test
    fun anExpressCashOnDeliveryOrderIsCheckedForRiskAndPlacedAfterTheOtp() {
        AppDriver.signIn("9000000003")
        val home = AppDriver.launch() as FragmentActivity
        val pdp = product(home)
        val first = buyNow(pdp)
        chooseAddress(home, first)
        // The first sheet is only used to choose an address, then cancelled.
        first.cancel()
        AppDriver.idleUntil(1) { false }
        // a net banking attempt closes its sheet without cancelling it
        val online = buyNow(pdp)
        pick(home, online) { row(it.findViewById(R.id.net_banking_rv), 1).performClick() }
        online.findViewById<View>(R.id.pay_now_tv).performClick()
        val failed = AppDriver.follow(home)
        assertEquals(PaymentFailedActivity::class.java, failed.javaClass)
        // The failed screen hands back to home, which can open the sheet again.
        AppDriver.back(failed, home)
        val sheet = buyNow(pdp)
        // Waits until the store holds four cash-on-delivery risk checks before the method is
        // picked.
        AppDriver.idleUntil { store.codChecks.size == 4 }
        AppDriver.idleUntil(1) { false }
        pick(home, sheet) { it.findViewById<View>(R.id.cod_btn).performClick() }
        sheet.findViewById<View>(R.id.pay_now_tv).performClick()
        val sdk = AppDriver.follow(home) as LorsaLixActivity
        AppDriver.idleUntil { store.otps.keys.any { it.startsWith("cod:") } }
        val otp = store.otps.entries.first { it.key.startsWith("cod:") }.value
        listOf(R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour).forEachIndexed { i, id -> sdk.findViewById<EditText>(id).setText(otp.substring(i, i + 1)) }
        sdk.findViewById<View>(R.id.submit_otp).performClick()
        assertEquals(PaymentSuccessfullActivity::class.java, AppDriver.follow(home).javaClass)
        val o = store.orders.last()
        // One confirmed cash-on-delivery order with a single item, placed after the OTP.
        assertEquals(listOf("u3", "cod", "confirmed", 1), listOf(o["user_id"], o["payment_mode"], o["status"], (o["items"] as List<*>).size))
    }
}
