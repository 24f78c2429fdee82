/*
 * Replies through respond, so the page receives the answer as "handshakeResponse" together with
 * the id of its own message.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Answers the page's handshake with the SDK's version, the integration and the component's
 * products.
 */
internal class HandshakeDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "handshake"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Integration and products are null when optionsController or klarnaComponent is absent.
        // Products are joined by commas, e.g. products named A and B give "A,B", and an empty list
        // gives an empty string.
        nativeFunctionsController.respond(
            message,
            mapOf(
                "sdkVersion" to CommonSDKController.getSdkVersion(),
                "integration" to optionsController?.integration?.name,
                "products" to klarnaComponent?.products?.joinToString(",") { it.name }
            )
        )
    }
}
