package com.selviren.mobile.sdk.api.hybrid

import android.webkit.WebView
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.OnCompletion

/**
 * The former single callback of [KlarnaHybridSDK], taken by its deprecated constructor: the
 * fullscreen steps as in [KlarnaFullscreenEventCallback], and the errors of the pages.
 */
interface KlarnaHybridSDKCallback {

    /**
     * These four steps mirror KlarnaFullscreenEventCallback; each one waits until its completion
     * is run.
     */
    fun willShowFullscreenContent(webView: WebView, completion: OnCompletion)

    fun didShowFullscreenContent(webView: WebView, completion: OnCompletion)

    fun willHideFullscreenContent(webView: WebView, completion: OnCompletion)

    fun didHideFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * Called when the integration in [webView] fails.
     */
    fun onErrorOccurred(webView: WebView, error: KlarnaMobileSDKError)
}
