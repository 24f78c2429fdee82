package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the page's events to the merchant: the "eventName" and the other params go to the event
 * callback with the web view, and to the component's event handler as a product event.
 *
 * @param eventCallback held weakly, so the merchant must keep its own reference
 */
internal class MerchantEventDelegate(eventCallback: KlarnaEventCallback? = null) : NativeFunctionsDelegate() {

    /**
     * Weak, so this delegate does not keep the merchant's callback alive. Once the callback is
     * gone, events skip it.
     */
    private val eventCallback: KlarnaEventCallback? by WeakReferenceDelegate(eventCallback)

    /**
     * A copy-on-write set, so listeners can be added or removed while others iterate it, and a
     * listener added twice is held once.
     */
    private val eventListeners = CopyOnWriteArraySet<KlarnaEventListener>()

    fun addEventListener(listener: KlarnaEventListener) {
        eventListeners.add(listener)
    }

    fun removeEventListener(listener: KlarnaEventListener) {
        eventListeners.remove(listener)
    }

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "merchantEvent"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // A message without "eventName" is dropped and left unanswered.
        val eventName = message.params["eventName"] ?: return
        val params = mutableMapOf<String, Any>()
        // Null values are left out, since the event params take only non-null values.
        message.params.forEach { (key, value) ->
            if (key != "eventName" && value != null) params[key] = value
        }
        message.wrapper?.webView?.let { webView -> eventCallback?.onEvent(webView, eventName, params) }
        // Without a component, only the callback hears the event.
        val component = klarnaComponent ?: return
        component.eventHandler?.onEvent(
            component,
            KlarnaProductEvent(eventName, component.products, params, analyticsManager?.sessionId)
        )
    }
}
