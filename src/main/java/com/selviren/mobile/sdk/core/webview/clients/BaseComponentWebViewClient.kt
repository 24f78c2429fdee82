/*
 * Provides the shared WebViewClient behaviour for SDK components, on top of the card scanning
 * client. handleFullscreenUrl first asks UriUtils to open a url. When that fails, it walks the app
 * context up to its hosting Activity and hands the url to the controller; a url that stays
 * unresolved is reported as an analytics error event. Finished pages are passed on to the
 * controller, and intercepted requests are logged through debugManager when there is one.
 * Subclasses must implement both url-override overloads.
 */
package com.selviren.mobile.sdk.core.webview.clients

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.UriUtils

/**
 * Base WebViewClient with shared functionality in derived clients
 */
internal abstract class BaseComponentWebViewClient internal constructor(
    commonSDKController: CommonSDKController,
    context: Context,
) :
    CardScanningWebViewClient(commonSDKController, context) {

    /**
     * Read through WeakReferenceDelegate, so it is nullable and each use here is null-safe; with
     * no controller, the activity fallback cannot handle the url.
     */
    val commonSDKController: CommonSDKController? by WeakReferenceDelegate(commonSDKController)

    internal fun handleFullscreenUrl(view: WebView?, url: String?): Boolean {
        var result = false

        url?.let {
            var handled = UriUtils.openUri(
                this,
                getAppContext(),
                url,
                null,
                view,
                "externalActivityNotFound",
                "fullscreenLoadUriSyntaxException"
            )

            // The activity fallback runs only when UriUtils did not open the url.
            if (!handled) {
                // Walk the context wrappers to find the hosting activity
                var activity: Activity? = null
                var context = getAppContext()
                while (context is ContextWrapper) {
                    if (context is Activity) {
                        activity = context
                        break
                    }
                    // Stops a wrapper whose base context is itself from looping forever.
                    if (context == context.baseContext) {
                        break
                    }
                    context = context.baseContext
                }
                activity?.let { foundActivity ->
                    if (commonSDKController?.handleUrl(foundActivity, url, true) == true) {
                        handled = true
                    }
                }
            }

            result = handled
        }

        // A null url skips the block and leaves result false, so it is reported too, with the text
        // null in the message.
        if (!result) {
            val message = "Failed to resolve $url when overriding fullscreen url loading"

            sendAnalyticsEvent(
                createErrorEvent(
                    "failedToResolveFullscreenUrl",
                    message
                )
            )
        }

        return result
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // view!! throws if the framework passes a null view.
        commonSDKController?.handlePageFinished(view!!)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        debugManager?.logRequest(request)

        return super.shouldInterceptRequest(view, request)
    }

    abstract override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean

    abstract override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
}
