/*
 * Builds a Razorpay payment payload from intent extras and submits it through a WebView in the
 * layout, then opens a success or failed screen. onCreate reads the extras, normalises the amount,
 * and picks a branch by the "method" extra. The netbanking, card and upi branches add their fields
 * and go through sendRequest, which validates the payload and then submits it with this activity
 * as the result listener. The gpay branch submits directly with its own inline listener. The
 * payload, amount and hypdOrderId fields are filled in onCreate and read later by sendRequest and
 * the result callbacks.
 */
package com.drarorix.store.ui.activities.razorpay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.drarorix.store.R
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.razorpay.BaseRazorpay
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay

import org.json.JSONObject

class CustomRazorpayActivity : AppCompatActivity(), PaymentResultWithDataListener {

    /**
     * Created in onCreate and bound to webView; both submit calls in this class go through this
     * instance.
     */
    lateinit var razorpay: Razorpay
    /**
     * Starts as the common fields built in onCreate, gets the method-specific keys added, and is
     * then read again inside sendRequest's validation listener.
     */
    lateinit var payload: JSONObject
    lateinit var webView: WebView
    /**
     * orderId is sent to Razorpay as order_id, while hypdOrderId is never put in the payload and
     * only goes to the result screens as the "order_id" extra.
     */
    var orderId: String? = null
    var hypdOrderId: String?=null
    var amount: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_razorpay)

        razorpay = Razorpay(this, "YOUR_RAZORPAY_KEY_ID")

        webView = findViewById(R.id.webview)

        val paymentMethod = intent.getStringExtra("method")
        val bankCode = intent.getStringExtra("bank")
        orderId = intent.getStringExtra("orderId")
        hypdOrderId = intent.getStringExtra("hypd_order_id")
        val contact = intent.getStringExtra("contact")
        val email = intent.getStringExtra("email")
        amount = intent.getStringExtra("amount")
        val description = intent.getStringExtra("description")
        // Strips the rupee sign and the thousands separators so the amount becomes a plain digit
        // string, e.g. "₹1,500" becomes "1,500" and then "1500".
        amount = amount?.removePrefix("₹")
        Log.d("razorpay", "onCreate: $amount")
        if (amount?.contains(",")!!)
            amount = amount?.replace(",", "")
        // Binds the checkout to the layout's WebView before any of the submit calls below.
        razorpay.setWebView(webView)

        try {
            // org.json accepts this loose literal with unquoted keys and single quotes, so the
            // payload starts as {"currency":"INR"}; the amount is then stored as a string, not a
            // number.
            payload = JSONObject("{currency: 'INR'}")
            payload.put("amount", amount)
            payload.put("contact", contact)
            payload.put("order_id", orderId)
            payload.put("email", email)
            payload.put("description", description)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A method value other than these four, or a missing "method" extra, leaves the screen
        // open with nothing submitted.
        if (paymentMethod == "netbanking") {
            try {
                payload.put("method", paymentMethod)
                payload.put("bank", bankCode)
                sendRequest()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (paymentMethod == "card") {
            try {
                payload.put("method", paymentMethod)
                val cardName = intent.getStringExtra("card_holder")
                val cardNo = intent.getStringExtra("card_number")
                val expiryMonth = intent.getStringExtra("expiry_month")
                val expiryYear = intent.getStringExtra("expiry_year")
                val cvv = intent.getStringExtra("cvv")
                // Card details go in as flat keys with bracketed names, not as a nested JSON
                // object.
                payload.put("card[name]", cardName)
                payload.put("card[number]", cardNo)
                payload.put("card[expiry_month]", expiryMonth)
                payload.put("card[expiry_year]", expiryYear)
                payload.put("card[cvv]", cvv)
                sendRequest()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (paymentMethod == "upi") { // submit a upi request
            try {
                payload.put("method", paymentMethod)
                payload.put("vpa", intent.getStringExtra("vpa"))
                sendRequest()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (paymentMethod == "gpay") {
            try {

                // The gpay choice is sent as method "upi" with the intent flow and a fixed target
                // app package, instead of a vpa.
                payload.put("method", "upi")
                payload.put("_[flow]", "intent")
                payload.put("upi_app_package_name", "com.google.android.apps.nbu.paisa.user")

                // This branch skips validateFields and gets results through its own listener. That
                // listener finishes this activity.
                razorpay.submit(payload, object : PaymentResultWithDataListener {
                    override fun onPaymentSuccess(
                        paymentId: String?,
                        data: PaymentData?
                    ) {
                        // Unlike the activity's own callbacks, these inline ones pass no amount or
                        // order_id extras to the result screen.
                        startActivity(
                            Intent(
                                this@CustomRazorpayActivity,
                                PaymentSuccessfullActivity::class.java
                            )
                        )
                        finish()
                        Log.d("GPAY", "onPaymentError: google pay success   $paymentId")
                    }

                    override fun onPaymentError(
                        code: Int,
                        errorDescription: String?,
                        data: PaymentData?
                    ) {
                        startActivity(
                            Intent(
                                this@CustomRazorpayActivity,
                                PaymentFailedActivity::class.java
                            )
                        )
                        finish()
                        Log.d("GPAY", "onPaymentError: google pay failed   $errorDescription")
                    }
                })
            } catch (e: Exception) {
                Log.e("GPAY", "Error in submitting payment details", e)
            }
        }
      }
    /**
     * Validation reports through the listener; the WebView is made visible and the payload
     * submitted only after the fields pass.
     */
    private fun sendRequest() {
        razorpay.validateFields(payload, object : BaseRazorpay.ValidationListener {
            override fun onValidationSuccess() {
                try {
                    webView.visibility = View.VISIBLE
                    razorpay.submit(payload, this@CustomRazorpayActivity)
                } catch (e: Exception) {
                    Log.e("razorpay", "Excpetion: ", e)
                    e.printStackTrace()
                }
            }

            // On failure nothing is submitted and the screen stays open, showing only a toast with
            // the failing field name.
            override fun onValidationError(error: Map<String, String>?) {
                Log.d("razorpay", "Validation failed: ${error?.get("field")}")
                Toast.makeText(
                    this@CustomRazorpayActivity,
                    "Validation: ${error?.get("field")}",
                    Toast.LENGTH_LONG
                ).show()
            }

        })

    }

    /**
     * The amount is passed on as the rupees read in onCreate, e.g. "1500".
     */
    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        // Replacing the activity's intent reuses it to carry the cleaned amount and hypdOrderId to
        // the failed screen; finish then removes this screen from the back stack.
        this.intent = Intent(this, PaymentFailedActivity::class.java)
        this.intent.putExtra("amount",amount)
        this.intent.putExtra("order_id",hypdOrderId)
        startActivity(this.intent)
        finish()
    }

    /**
     * Same flow as onPaymentError, with the same two extras, but it opens the success screen.
     */
    override fun onPaymentSuccess(rzpPaymentId: String?, paymentData: PaymentData?) {
        this.intent = Intent(this, PaymentSuccessfullActivity::class.java)
        this.intent.putExtra("amount",amount)
        this.intent.putExtra("order_id",
            hypdOrderId
        )
        startActivity(this.intent)
        finish()
    }
}
