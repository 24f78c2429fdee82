package com.selviren.mobile.sdk.core.webview.clients.checkout

import android.app.Activity
import android.content.ContextWrapper
import android.util.Patterns
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.api.checkout.KlarnaCheckoutView
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebViewClient

/**
 * WebViewClient for the checkout view
 */

internal class CheckoutWebViewClient internal constructor(
    commonSDKController: CommonSDKController,
    checkoutView: KlarnaCheckoutView
) : BaseComponentWebViewClient(commonSDKController, checkoutView.context) {

    /**
     * Held weakly, so once it reads null no activity is found and the url stays unhandled.
     */
    private val checkoutView: KlarnaCheckoutView? by WeakReferenceDelegate(checkoutView)

    private fun handleCheckoutUrl(view: WebView?, url: String?): Boolean {
        var isHandled = false
        when {
            url?.startsWith("http://") == true || url?.startsWith("https://") == true -> {
                // An http url failing this pattern returns false with no event and no fallback.
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    try {
                        checkoutView?.context
                        // Find the hosting activity and let the controller open the url
                        ?.run {
                            var activity: Activity? = null
                            var context = this
                            while (context is ContextWrapper) {
                                if (context is Activity) {
                                    activity = context
                                    break
                                }
                                if (context == context.baseContext) {
                                    break
                                }
                                context = context.baseContext
                            }
                            activity?.let { foundActivity ->
                                commonSDKController?.run {
                                    isHandled = handleUrl(activity = foundActivity, url = url, isCheckoutUrl = true)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Failures are only logged, and isHandled keeps whatever value it had
                        // before the throw.
                        logError("Failed to load custom tabs intent for url $url, exception: ${e.message}")
                    }
                }
            }
            url?.contains("file://") == true -> {
                return false
            }
            else -> {
                sendAnalyticsEvent(
                    createErrorEvent(
                        "failedToVerifyUrlForInternalBrowser",
                        "Failed to verify the provided url that was loaded in PaymentsWebView with Patterns.WEB_URL.matcher()"
                    ).withView(checkoutView)
                        .withParams(mapOf("url" to (url ?: "not-available")))
                )
                // Its result, not the analytics event, decides whether the WebView loads the url.
                isHandled = handleFullscreenUrl(view, url)
            }
        }
        return isHandled
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request gives the string "null", not null, so it reaches the else branch as url
        // "null".
        return handleCheckoutUrl(view, request?.url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleCheckoutUrl(view, url)
    }
}
