package com.selviren.mobile.sdk.core.natives.delegates

import android.graphics.Rect
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Scrolls the views around the web view so the part of the page the page names, from "top" to
 * "bottom" in CSS pixels, is on screen; for example the field that has the focus.
 */
internal class FocusScrollingDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "focusScrolling"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView ?: return
        val top = message.params["top"]?.toFloatOrNull() ?: return
        // Without a bottom, the rectangle has zero height at top.
        val bottom = message.params["bottom"]?.toFloatOrNull() ?: top
        val density = webView.resources.displayMetrics.density
        // CSS pixels times density give view pixels: top 100 at density 2.5 is 250. The rectangle
        // spans the web view's full width.
        webView.requestRectangleOnScreen(
            Rect(0, (top * density).toInt(), webView.width, (bottom * density).toInt())
        )
    }
}
