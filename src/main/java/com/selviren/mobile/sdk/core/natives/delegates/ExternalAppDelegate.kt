package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.util.platform.UriUtils

/**
 * Opens the url the page asks for in the app that handles it, and tells the page whether it did.
 */
internal class ExternalAppDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "openExternalApp"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        val url = message.params["url"]
        // A missing web view or url answers false without trying to open anything, so the page
        // always gets an answer.
        val opened = webView != null && url != null && UriUtils.openUri(
            this,
            webView.context,
            url,
            null,
            webView,
            "externalActivityNotFound",
            "externalAppUriSyntaxException"
        )
        // The answer is "true" or "false" as a string, since payload values are strings.
        nativeFunctionsController.respond(message, mapOf("success" to opened.toString()))
    }
}
