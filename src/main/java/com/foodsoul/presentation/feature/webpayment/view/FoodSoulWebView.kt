package com.foodsoul.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.foodsoul.data.dto.payment.ThreeDSecure
import com.foodsoul.data.dto.payment.UrlBack
import java.net.URISyntaxException
import java.net.URLEncoder

/**
 * The payment page: loads the card payment page (or posts a Google Pay 3-D Secure form) and tells its
 * [Listener] when the page comes back to the success or the failure address, or wants another app.
 */
class FoodSoulWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {

    /** What happens on the payment page. */
    interface Listener {
        fun onProgressChanged(progress: Int)
        fun onPaymentSuccess()
        fun onPaymentFailure()
        fun onLoadingFinished()
        fun onOpenExternalApp(intent: Intent)
    }

    private var listener: Listener? = null
    private var urlBack: UrlBack? = null

    init {
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUrl(request.url.toString())

            // This is the path for API levels before 24, which call only the String overload.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // A redirect to a return address that did not pass shouldOverrideUrlLoading (e.g. after a POST)
                if (backResult(url) != null) {
                    // Stops the return page itself from being shown; handleUrl then reports the
                    // result.
                    stopLoading()
                    handleUrl(url)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Runs for every finished page, including intermediate redirects.
                listener?.onLoadingFinished()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                listener?.onProgressChanged(newProgress)
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Opens the card payment page [url]; the page ends on one of the addresses of [urlBack]. */
    fun load(url: String, urlBack: UrlBack, listener: Listener) {
        this.urlBack = urlBack
        this.listener = listener
        loadUrl(url)
    }

    /** Posts the 3-D Secure form of a Google Pay payment; the bank returns to its term address. */
    fun loadGooglePay(threeDSecure: ThreeDSecure, listener: Listener) {
        // Only the term address is watched, and reaching it counts as success; there is no failure
        // address here.
        this.urlBack = UrlBack(success = threeDSecure.termUrl)
        this.listener = listener
        // This builds a form body "PaReq=…&MD=…&TermUrl=…" with each value URL-encoded as UTF-8; a
        // null value is sent as empty.
        val form = listOf("PaReq" to threeDSecure.paReq, "MD" to threeDSecure.md, "TermUrl" to threeDSecure.termUrl)
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value.orEmpty(), "UTF-8") }
        postUrl(threeDSecure.url.orEmpty(), form.toByteArray())
    }

    /** True for the success address, false for the failure one, null for any other. */
    private fun backResult(url: String): Boolean? {
        // Before load or loadGooglePay there are no return addresses, so every URL is treated as
        // other.
        val back = urlBack ?: return null
        return when {
            // The match is by prefix, so the address followed by a query string still matches;
            // success is tested first.
            !back.success.isNullOrEmpty() && url.startsWith(back.success) -> true
            !back.fail.isNullOrEmpty() && url.startsWith(back.fail) -> false
            else -> null
        }
    }

    private fun handleUrl(url: String): Boolean {
        when (backResult(url)) {
            true -> {
                listener?.onPaymentSuccess()
                return true
            }
            false -> {
                listener?.onPaymentFailure()
                return true
            }
            null -> Unit
        }
        val scheme = Uri.parse(url).scheme
        // Returning false lets the WebView load http and https pages itself.
        if (scheme == "http" || scheme == "https") return false
        try {
            // Any other scheme (intent:, an app's own scheme) is handed to the listener as an
            // Intent, and the WebView does not load it.
            listener?.onOpenExternalApp(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
        } catch (e: URISyntaxException) {
            // A URL that cannot be parsed as an Intent is left for the WebView to try.
            return false
        }
        return true
    }
}
