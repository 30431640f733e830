package com.drarorix.store.ui.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page named by the "url" extra; links open in the same view, and Back steps back
 * through them before closing the screen.
 */
class WebViewActivity : AppCompatActivity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView?.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) webView?.goBack() else super.onBackPressed()
    }
}
