/*
 * Adapts a KlarnaHybridSDKCallback to KlarnaFullscreenEventCallback by forwarding each of the four
 * fullscreen show and hide notifications with the same WebView and completion.
 */
package com.selviren.mobile.sdk.core.hybrid

import android.webkit.WebView
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaFullscreenEventCallback
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback

/**
 * With a null callback every notification is ignored, and nothing in this class invokes the
 * completion itself.
 */
internal class HybridSDKCallbackFullscreenEventCallbackWrapper(private val callback: KlarnaHybridSDKCallback?) : KlarnaFullscreenEventCallback {
    override fun willShowFullscreenContent(webView: WebView, completion: OnCompletion) {
        callback?.willShowFullscreenContent(webView, completion)
    }

    override fun didShowFullscreenContent(webView: WebView, completion: OnCompletion) {
        callback?.didShowFullscreenContent(webView, completion)
    }

    override fun willHideFullscreenContent(webView: WebView, completion: OnCompletion) {
        callback?.willHideFullscreenContent(webView, completion)
    }

    override fun didHideFullscreenContent(webView: WebView, completion: OnCompletion) {
        callback?.didHideFullscreenContent(webView, completion)
    }
}
