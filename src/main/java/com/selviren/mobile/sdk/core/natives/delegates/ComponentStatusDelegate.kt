package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Tells the page whether its component's view is shown on screen.
 */
internal class ComponentStatusDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "componentStatus"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val component = nativeFunctionsController.commonSDKController.components?.component
        nativeFunctionsController.respond(message, mapOf("isShown" to (component?.isShown == true).toString()))
    }
}
