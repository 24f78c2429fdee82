/*
 * Handles the "openExternalBrowser" message. It takes the context of the web view the message came
 * from and the "url" param, starts a browsable VIEW intent, and on every path answers the page
 * with "success" true or false.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import android.content.Intent
import android.net.Uri
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Opens the url the page asks for in the device's browser, and tells the page whether it did.
 */
internal class ExternalBrowserDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "openExternalBrowser"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val context = message.wrapper?.webView?.context
        val url = message.params["url"]
        var opened = false
        // Without a web view or a url nothing is started, and the answer is "success" false.
        if (context != null && url != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // FLAG_ACTIVITY_NEW_TASK lets this start work even when the web view's context is
                // not an activity.
                context.startActivity(intent)
                opened = true
            } catch (e: Throwable) {
                logError("Failed to open $url in the browser: ${e.message}")
            }
        }
        nativeFunctionsController.respond(message, mapOf("success" to opened.toString()))
    }
}
