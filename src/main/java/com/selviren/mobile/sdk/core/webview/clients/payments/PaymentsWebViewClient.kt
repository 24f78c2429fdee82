package com.selviren.mobile.sdk.core.webview.clients.payments

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Patterns
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebViewClient

/**
 * Mainly used for overriding [shouldOverrideUrlLoading].
 * @param commonSDKController The SDK controller.
 * @property paymentView The parent payment view, its context is passed to [BaseComponentWebViewClient].
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class PaymentsWebViewClient(commonSDKController: CommonSDKController, private val paymentView: PaymentViewAbstraction) :
    BaseComponentWebViewClient(commonSDKController, paymentView.context) {

    /**
     * Intercept the URL that is loaded in the PaymentsWebView.
     * If it contains neither http nor https but contains file it will return false.
     * Other non http/https URLs are logged and handed to handleFullscreenUrl.
     * If it's validated with Patterns.WEB_URL it returns whether a custom tab was opened.
     */
    private fun handleUrl(view: WebView?, url: String?): Boolean {
        // URLs that are non HTTPS/HTTP are not opened in a custom tab
        if (url?.contains("http://") != true && url?.contains("https://") != true) {
            if (url?.contains("file://") == true) {
                // File URLs are left to the WebView
                return false
            }
            // Log the url (non-http/https) that was loaded in PaymentsWebView
            sendAnalyticsEvent(
                createErrorEvent(
                    "failedToVerifyUrlForInternalBrowser",
                    "Failed to verify the provided url that was loaded in PaymentsWebView with Patterns.WEB_URL.matcher()"
                )
                    .withView(paymentView)
                    .withParams(mapOf("url" to (url ?: "not-available")))
            )
            // Whatever handleFullscreenUrl returns becomes the override decision for this non-web
            // URL.
            return handleFullscreenUrl(view, url)
        }
        // start the Custom Tab and preventDefaultUrlLoading
        if (Patterns.WEB_URL.matcher(url).matches()) {
            try {
                // Unwraps ContextWrapper layers until an Activity is found, since a custom tab
                // needs an Activity to launch from.
                paymentView.context?.apply {
                    var curContext: Context? = this
                    var activity: Activity? = null
                    while (curContext is ContextWrapper) {
                        if (curContext is Activity) {
                            activity = curContext
                            break
                        }
                        // Stops when a wrapper reports itself as its own base, which would
                        // otherwise loop forever.
                        if (curContext == curContext.baseContext) {
                            break
                        }
                        curContext = curContext.baseContext
                    }
                    // This return leaves handleUrl. Without an Activity the code falls through,
                    // and the WebView loads the URL.
                    activity?.apply {
                        // A null controller or a failed launch yields false, so the WebView loads
                        // the page itself.
                        return commonSDKController?.handleUrl(this, url, true) == true
                    }
                }
            } catch (e: Throwable) {
                // A launch failure is only logged, and the WebView then loads the URL.
                logDebug("Failed to load custom tabs intent for url $url, exception: ${e.message}")
            }
        }
        // let the WebView load the URL
        return false
    }

    /**
     * Invokes the handleUrl method to do the Patterns.WEB_URL validation etc.
     * @param view The parent WebView.
     * @param request The WebResourceRequest that triggers this shouldOverrideUrlLoading.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        return handleUrl(view, url)
    }

    /**
     * Invokes the handleUrl method to do the Patterns.WEB_URL validation etc.
     * @param view The parent WebView.
     * @param url The URL in a string format, that triggers this shouldOverrideUrlLoading.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUrl(view, url)
    }
}
