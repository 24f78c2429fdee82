/*
 * Adapts a KlarnaHybridSDKCallback to the KlarnaEventCallback interface. Events are dropped.
 * Errors reach the callback only when the view is a WebView, because the hybrid callback is handed
 * that WebView.
 */
package com.selviren.mobile.sdk.core.hybrid

import android.view.View
import android.webkit.WebView
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback

internal class HybridSDKCallbackEventCallbackWrapper(private val callback: KlarnaHybridSDKCallback?): KlarnaEventCallback {
    override fun onEvent(view: View, eventName: String, params: Map<String, Any>) {
        // No-Op
    }

    override fun onErrorOccurred(view: View, error: KlarnaMobileSDKError) {
        (view as? WebView)?.let { webView ->
            callback?.onErrorOccurred(webView, error)
        }
    }
}
