package com.selviren.mobile.sdk.core.communication

import android.webkit.WebView
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.webview.WebViewNativeHookListener

/**
 * A web view joined to the SDK, with the listener told of the messages its page posts. Both are
 * held weakly.
 */
class WebViewWrapper internal constructor(webView: WebView, nativeHookListener: WebViewNativeHookListener?) {

    /**
     * Null once the web view has been collected, so check it before each use.
     */
    val webView: WebView? by WeakReferenceDelegate(webView)

    internal val nativeHookListener: WebViewNativeHookListener? by WeakReferenceDelegate(nativeHookListener)
}
