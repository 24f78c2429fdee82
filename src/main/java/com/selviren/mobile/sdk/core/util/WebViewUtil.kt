package com.selviren.mobile.sdk.core.util

import android.webkit.CookieManager

internal object WebViewUtil {

    /**
     * Whether the device has a working WebView. Without one, e.g. while the WebView package is
     * being updated, the platform throws on first use.
     */
    fun isAvailable(): Boolean {
        return try {
            // Any use loads the WebView provider, and a missing provider throws here.
            CookieManager.getInstance()
            true
        } catch (e: Throwable) {
            false
        }
    }
}
