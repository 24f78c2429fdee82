package com.selviren.mobile.sdk.api.hybrid

import android.webkit.WebView
import com.selviren.mobile.sdk.api.OnCompletion

/**
 * The merchant's part in the fullscreen steps of a page in its own web view. Each step waits for
 * the merchant to run its [OnCompletion]; only then does the next step follow and the page get
 * its answer.
 */
interface KlarnaFullscreenEventCallback {

    /**
     * The page is about to show fullscreen content in [webView].
     */
    fun willShowFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * The page shows fullscreen content in [webView].
     */
    fun didShowFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * The page is about to hide its fullscreen content in [webView].
     */
    fun willHideFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * The page has hidden its fullscreen content in [webView].
     */
    fun didHideFullscreenContent(webView: WebView, completion: OnCompletion)
}
