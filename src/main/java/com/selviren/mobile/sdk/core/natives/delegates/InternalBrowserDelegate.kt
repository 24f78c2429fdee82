/*
 * Handles an "openInternalBrowser" page message by starting an internal browser session for the
 * "url" param on the web view's activity. It then replies to the page with "success" set to "true"
 * or "false".
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.ui.dialog.internalbrowser.InternalBrowserUtil

/**
 * Opens the url the page asks for in the SDK's internal browser, and tells the page whether it
 * did.
 */
internal class InternalBrowserDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "openInternalBrowser"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val activity = message.wrapper?.webView?.context?.findActivity()
        val url = message.params["url"]
        // Stays false when there is no activity, no url, or startSession throws. The reply below
        // is sent whether or not the session started.
        var opened = false
        if (activity != null && url != null) {
            try {
                InternalBrowserUtil.startSession(activity, this, url, null, true)
                opened = true
            } catch (e: Throwable) {
                logError("Failed to open $url in the internal browser: ${e.message}")
            }
        }
        nativeFunctionsController.respond(message, mapOf("success" to opened.toString()))
    }
}
