/*
 * Opens a checkout page in a WebView, using the "payload" extra as its URL, and watches each
 * navigation. When a URL reaches the vendor transaction status path, it sends the remaining query
 * string to the server through SimplViewModel, then opens the success or failure screen and
 * finishes. The choice between the two screens depends only on whether that URL contains
 * "status=SUCCESS". Both screens receive the same "amount" and "order_id" extras.
 */
package com.drarorix.store.ui.activities.simpl

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.drarorix.store.R
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity

class SimplTransactionActivity : AppCompatActivity() {

    lateinit var viewModel: SimplViewModel
    var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simpl_transaction)

        val checkoutId = intent.getStringExtra("payload").toString()
        val orderId = intent.getStringExtra("orderId")
        val hypdOrderId = intent.getStringExtra("hypd_order_id")
        val amount = intent.getStringExtra("amount")
        // The !! throws if the "token" extra is missing, so every launch of this screen must
        // supply it.
        token = intent.getStringExtra("token")!!

        viewModel = ViewModelProvider(this).get(SimplViewModel::class.java)

        Log.d("simpl", "onCreate: $orderId $checkoutId")

        val webView = findViewById<WebView>(R.id.webview)
        webView.loadUrl(checkoutId)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            // This runs each time the WebView records a URL in its history, so a redirect to the
            // status page is caught here without any user tap.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                Log.d("Simpl", "doUpdateVisitedHistory: $url")
                if (url?.startsWith("https://www.vendor.example/transaction/status") == true) {
                    // For example, ".../transaction/status?status=SUCCESS&id=7" leaves
                    // "?status=SUCCESS&id=7", and the server path becomes
                    // "simpl-payment-webhook?status=SUCCESS&id=7".
                    val queryString = url.removePrefix("https://www.vendor.example/transaction/status")
                    Log.d("simpl", "doUpdateVisitedHistory: $queryString")
                    // The observer does nothing, and the activity finishes right after, so the
                    // update result is not used on this screen.
                    viewModel.updateSimplTransactionStatus(
                        token!!,
                        "simpl-payment-webhook$queryString"
                    ).observe(this@SimplTransactionActivity) {

                    }
                    // Any other status, including a missing one, leads to the failure screen.
                    if (url.contains("status=SUCCESS")) {
                        intent = Intent(this@SimplTransactionActivity, PaymentSuccessfullActivity::class.java)
                        try {
                            // Integer division by 100, so "49950" becomes "499"; a missing or
                            // non-numeric amount throws, is caught, and the extra is left out.
                            intent.putExtra("amount", (amount!!.toInt() / 100).toString())
                        } catch (e: Exception) {
                        }
                        intent.putExtra("order_id", hypdOrderId)
                        startActivity(intent)
                        // Finishing removes the checkout screen, so pressing back does not return
                        // to the payment page.
                        finish()
                    } else {
                        intent = Intent(this@SimplTransactionActivity, PaymentFailedActivity::class.java)
                        try {
                            intent.putExtra("amount", (amount!!.toInt() / 100).toString())
                        } catch (e: Exception) {
                        }
                        intent.putExtra("order_id", hypdOrderId)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }

    }

}
