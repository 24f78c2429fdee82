/*
 * Turns a "log" page message into an SDK log line, with the level taken from the "level" param. A
 * missing or unknown level logs at debug, and no reply is sent to the page.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.log.logInfo
import com.selviren.mobile.sdk.core.log.logWarning
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Logs the page's "message" at its "level": "error", "warning", "info", anything else as debug.
 */
internal class LoggingDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "log"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Prefixes the sender. A missing "message" param prints as the text null, so a sender X
        // with no message logs "X: null".
        val text = "${message.sender}: ${message.params["message"]}"
        when (message.params["level"]) {
            "error" -> logError(text)
            "warning" -> logWarning(text)
            "info" -> logInfo(text)
            else -> logDebug(text)
        }
    }
}
