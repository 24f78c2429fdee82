package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Opens the url the page asks for in a custom tab through the SandboxBrowserController, and tells
 * the page whether it did.
 */
internal class SandboxInternalBrowserDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "openSandboxInternalBrowser"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val context = message.wrapper?.webView?.context
        val url = message.params["url"]
        // False without a context, a url or a sandbox browser controller, or when the tab does not
        // open. The page gets an answer either way.
        val opened = context != null && url != null &&
            sandboxBrowserController?.openCustomTabs(context, url, false) == true
        nativeFunctionsController.respond(message, mapOf("success" to opened.toString()))
    }
}
