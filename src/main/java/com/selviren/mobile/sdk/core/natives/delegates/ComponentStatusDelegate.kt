package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Tells the page whether its component's view is shown on screen. Without components (the hybrid
 * SDK, whose component is the merchant's own web view) it answers for the web view the message came from.
 */
internal class ComponentStatusDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "componentStatus"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // The component's own view comes before the message's web view.
        val component = nativeFunctionsController.commonSDKController.components?.component ?: message.wrapper?.webView
        // A missing or collected view answers "false". isShown is also false when any ancestor is
        // hidden or the view is not attached.
        nativeFunctionsController.respond(message, mapOf("isShown" to (component?.isShown == true).toString()))
    }
}
