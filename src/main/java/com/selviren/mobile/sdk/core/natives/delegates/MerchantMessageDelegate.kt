package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Carries messages between the merchant and the page: sends the merchant's product events to the
 * page, and hands the errors the page reports ("name", "message", "isFatal") to the event callback
 * and to the component's event handler.
 *
 * @param eventCallback held weakly, so the merchant must keep its own reference
 */
internal class MerchantMessageDelegate(
    eventCallback: KlarnaEventCallback?,
    parentComponent: SdkComponent? = null
) : NativeFunctionsDelegate() {

    /**
     * Weak, so this delegate does not keep the merchant's callback alive. Once the callback is
     * gone, errors skip it.
     */
    private val eventCallback: KlarnaEventCallback? by WeakReferenceDelegate(eventCallback)

    init {
        // Takes the parent at construction; registering with a controller sets it again.
        this.parentComponent = parentComponent
    }

    /**
     * Sends [event] to the pages of [target] as a "productEvent" message for the event's products,
     * with the event's action as "eventName".
     */
    fun sendEvent(event: KlarnaProductEvent, target: CommonSDKController) {
        // Each value becomes its string, and "eventName" is added last, so it replaces a param of
        // that name. Example: {count: 2} with action "added" gives {count: "2", eventName:
        // "added"}.
        val params = event.params.mapValues { it.value.toString() } + ("eventName" to event.action)
        // The receiver is the product names joined by commas: products A and B give "A,B".
        target.sendMessage(
            WebViewMessage(
                "productEvent",
                CommonSDKController.NATIVE,
                event.product.joinToString(",") { it.name },
                WebViewMessage.generateMessageId(),
                params
            )
        )
    }

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "merchantError"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Without "name" the error is named after the action, "merchantError". A missing "message"
        // becomes empty, and only the exact string "true" makes it fatal.
        val error = object : KlarnaMobileSDKError(
            message.params["name"] ?: message.action,
            message.params["message"].orEmpty(),
            message.params["isFatal"] == "true",
            analyticsManager?.sessionId
        ) {}
        message.wrapper?.webView?.let { webView -> eventCallback?.onErrorOccurred(webView, error) }
        // Without a component, only the callback hears the error.
        val component = klarnaComponent ?: return
        component.eventHandler?.onError(component, error)
    }
}
