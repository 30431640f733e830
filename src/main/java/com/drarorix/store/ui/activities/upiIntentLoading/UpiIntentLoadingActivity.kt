/*
 * Runs one UPI payment. onCreate shows the amount and asks CartViewModel for the order's payment
 * link. It then starts the chosen app through the result launcher. Every path ends in showResult,
 * which opens the success or failure screen and closes this one. A missing token or order id, an
 * unsuccessful reply, a payload not starting with "upi:", or no app able to open the link all go
 * straight to failure.
 */
package com.drarorix.store.ui.activities.upiIntentLoading

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.drarorix.store.R
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.drarorix.store.util.sharedPreference

/**
 * Pays a placed order with one UPI app: the order service turns the order into a upi:// link,
 * the app named by "method" is opened on it, and its reply decides between the success and the
 * failure screen.
 */
class UpiIntentLoadingActivity : AppCompatActivity() {

    /**
     * Kept in fields so showResult can forward them to whichever payment screen opens.
     */
    private var orderId: String? = null
    private var grandTotal: String? = null

    // UPI apps answer with a "response" extra such as "txnId=..&Status=SUCCESS&txnRef=..".
    private val upiResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val status = result.data?.getStringExtra("response")?.split("&")
                ?.map { it.split("=") }?.firstOrNull { it[0].equals("Status", true) }?.getOrNull(1)
            // Example: "txnId=1&Status=SUCCESS&txnRef=2" splits into key/value pairs, the Status
            // key matches ignoring case, and "SUCCESS" gives success. A cancelled app returns no
            // data, so status is null, null.equals("SUCCESS", true) is false, and the failure
            // screen opens.
            showResult(status.equals("SUCCESS", true))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upi_intent_loading)

        grandTotal = intent.getStringExtra("grand_total")
        orderId = intent.getStringExtra("order_id")
        val method = intent.getStringExtra("method")
        // removePrefix keeps a total already sent as "₹499" from showing the symbol twice.
        findViewById<TextView>(R.id.upi_loading_tv).text = "Paying \u20B9${grandTotal?.removePrefix("\u20B9")} with $method"

        val token = sharedPreference.getToken(this)
        // Nothing is requested without a token and an order id; the failure screen opens at once.
        if (token == null || orderId == null) return showResult(false)
        ViewModelProvider(this).get(CartViewModel::class.java).processUPITxn(token, orderId!!)
            .observe(this) { response ->
                if (!response.success || response.payload?.startsWith("upi:") != true) return@observe showResult(false)
                // The payload has been checked to begin with "upi:", so it is parsed as the link
                // the UPI app opens.
                val upiIntent = Intent(Intent.ACTION_VIEW, Uri.parse(response.payload))
                // Methods other than these three leave no package set, so any installed app that
                // handles upi: links may answer.
                when (method) {
                    "google pay" -> upiIntent.setPackage("com.google.android.apps.nbu.paisa.user")
                    "paytm" -> upiIntent.setPackage("net.one97.paytm")
                    "phonepe" -> upiIntent.setPackage("com.phonepe.app")
                }
                try {
                    upiResult.launch(upiIntent)
                } catch (e: Exception) {
                    // The chosen app is not installed.
                    showResult(false)
                }
            }
    }

    /**
     * finish() removes this screen, so Back from the result screen does not return here.
     */
    private fun showResult(success: Boolean) {
        val next = Intent(this, if (success) PaymentSuccessfullActivity::class.java else PaymentFailedActivity::class.java)
        next.putExtra("order_id", orderId)
        next.putExtra("grand_total", grandTotal)
        startActivity(next)
        finish()
    }
}
