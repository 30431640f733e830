package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.lorsalix.sdk.Checkout
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.BuildConfig
import com.drarorix.store.R
import com.drarorix.store.model.CreateSimplTransactionRequest
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.ExpressCheckoutResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCODCheckoutResponse
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.ui.activities.expressCheckout.ExpressCheckoutViewModel
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.simpl.SimplTransactionActivity
import com.drarorix.store.ui.activities.upiIntentLoading.UpiIntentLoadingActivity
import com.drarorix.store.util.LoadingButton
import java.util.UUID
import org.json.JSONObject

class PebbleItemFragment : Fragment(),
    PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener,
    LorsaLixPaymentListner {

    /**
     * Each list holds items for a different request body: express checkout, eligibility and COD
     * checkout.
     */
    private val itemList = arrayListOf<ExpressCheckoutRequest.Item>()
    private val items = arrayListOf<ExpressCheckoutEligibilityBody.Item>()
    private val items1 = arrayListOf<ExpressCODCheckoutBody.Item>()
    private var requestId = ""
    private lateinit var checkoutBtn: Button
    private var paymentDialog: BottomSheetDialog? = null
    private var dialogOpened = false

    private var orderIdIntent: String? = null
    private var grandIntentTotal: Int? = null

    private var appliedCouponType: String? = null
    private var appliedCouponId: String? = null
    private var appliedCouponCode: String? = null
    private var appliedCouponValue: Int? = null

    /**
     * Starts empty, not null. The Simpl branch's `token!!` throws only if it is later set to null.
     */
    private var token: String? = ""

    /**
     * The text "null" marks that no method is chosen, so the when below compares plain strings.
     */
    private var paymentMethod = "null"
    private var hypdOrderId: String? = null
    private lateinit var cardNumber: String
    private lateinit var expiryMonth: String
    private lateinit var expiryYear: String
    private lateinit var cvv: String
    private lateinit var upiId: String
    private lateinit var bank: String


    /**
     * Handles the COD checkout result. Success opens the checkout sheet with the first gateway
     * order, and failure shows the failure screen and closes the host activity.
     */
    private fun initPaymentDetailBottomSheetLambda64(
        fragment: PebbleItemFragment,
        response: ExpressCODCheckoutResponse
    ) {
        LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
        Log.d("CODPayload", response.toString())

        // A successful response must carry a payload; the `!!` calls below throw if it is null.
        if (response.success) {
            Log.d("COD", response.payload!!.toString())
            val json = JSONObject()
            json.put("request_id", fragment.requestId)
            // Only the first go_kwik entry is read; an empty list throws here before the checkout
            // sheet opens.
            json.put("lorsalix_oid", response.payload!!.go_kwik[0].data.lorsalix_oid)
            json.put("total", response.payload!!.go_kwik[0].data.total)
            json.put("moid", response.payload!!.go_kwik[0].data.moid)
            json.put("mid", response.payload!!.go_kwik[0].data.mid)
            json.put("phone", response.payload!!.go_kwik[0].data.phone)
            json.put("order_type", response.payload!!.go_kwik[0].data.order_type)
            Checkout.getInstance().open(
                fragment.requireContext(), fragment, json, BuildConfig.cod_environment
            )
            // Amount and order id are stored only after the checkout sheet is opened; they stay
            // null if the payload lacks them.
            fragment.grandIntentTotal = response.payload?.amount
            fragment.orderIdIntent = response.payload?.order_id
        } else {
            val intent = Intent(fragment.requireContext(), PaymentFailedActivity::class.java)
            intent.putExtra("cod", true)
            // A missing payload or amount becomes the text "null" here, not an absent extra.
            intent.putExtra("grand_total", response.payload?.amount.toString())
            intent.putExtra("order_id", response.payload?.order_id)
            intent.putExtra("method", "cod")
            fragment.startActivity(intent)
            // Both request lists are emptied so a later attempt does not resend these items.
            fragment.items1.clear()
            fragment.items.clear()
            fragment.paymentDialog?.dismiss()
            fragment.dialogOpened = false
            Log.d("COD", "Nope")
            fragment.checkoutBtn.isClickable = true
            // The host activity is closed after the failure screen is launched.
            fragment.activity?.finish()
        }
    }

    /**
     * Handles the express checkout result by starting the payment for the chosen method. UPI apps
     * open a loading screen, and net banking, card and UPI collect go through startPayments.
     */
    private fun initPaymentDetailBottomSheetLambda66(
        fragment: PebbleItemFragment,
        view: View,
        grandTotal: Int,
        expressCheckoutViewModel: ExpressCheckoutViewModel,
        response: ExpressCheckoutResponse
    ) {
        if (response.success) {
            // The button must be taken from this view before it is disabled and before any
            // hideProgress call uses it.
            fragment.checkoutBtn = view.findViewById<Button>(R.id.pay_now_tv)
            // Blocks a second tap while the order is being paid. Branches re-enable it only on
            // failure.
            fragment.checkoutBtn.isClickable = false
            fragment.itemList.clear()
            fragment.hypdOrderId = response.payload?.order_id

            Log.d("express", "total price = $grandTotal")

            // Matching is exact and case-sensitive ("Simpl" is capitalised). The default "null"
            // matches no branch, which leaves the button unclickable and the dialog open.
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
                        // Net banking sends the chosen bank as paymentMethod, while the card
                        // branch sends the method string itself.
                        innerPayload.put("paymentMethod", fragment.bank)
                        innerPayload.put("clientAuthToken", fragment.token)
                        // Each payment request gets a fresh random id, so a retry never reuses
                        // one.
                        `in`.put("requestId", "" + UUID.randomUUID())
                        `in`.put("service", "in.juspay.hyperapi")
                        `in`.put("payload", innerPayload)
                        // Reading a lateinit field that was never set throws inside this try, so
                        // the catch only prints it and no payment starts.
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

                    // The order id is required for Simpl. A missing one throws here, outside any
                    // try.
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
                            // The host activity is closed once the Simpl screen is launched, so
                            // back does not return to this checkout.
                            fragment.activity?.finish()
                        }
                    }
                }
            }
        } else {
            // On a failed order the button is restored and the request items dropped, so the user
            // can retry.
            LoadingButton.hideProgress(fragment.checkoutBtn, "Checkout")
            fragment.checkoutBtn.isClickable = true
            fragment.itemList.clear()
        }
    }

    private fun initPaymentDetailBottomSheetLambda68(
        fragment: PebbleItemFragment,
        grandTotal: Int,
        brandId: String,
        view: View
    ) {
        fragment.displayCouponBottomSheet(grandTotal, brandId)
    }

    /**
     * Dismissing the sheet clears any applied coupon, so reopening it starts with no coupon.
     * dialogOpened is reset so the sheet can be shown again.
     */
    private fun initPaymentDetailBottomSheetLambda69(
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
     * When shown, the sheet is forced to fully expanded instead of its peek height.
     */
    private fun initPaymentDetailBottomSheetLambda70(
        fragment: PebbleItemFragment,
        it: DialogInterface
    ) {
        val bottomSheet = fragment.paymentDialog?.behavior
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
