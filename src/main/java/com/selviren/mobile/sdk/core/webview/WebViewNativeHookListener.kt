package com.selviren.mobile.sdk.core.webview

import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * Callbacks from the web view layer: product sets keyed by id, plus raw messages.
 */
interface WebViewNativeHookListener {

    fun onProductsLoaded(
        id: String,
        components: Set<KlarnaProduct>
    )

    fun onProductsUpdated(
        id: String,
        components: Set<KlarnaProduct>
    )

    /**
     * A generic on message listener that can be used for
     * processing a message
     */
    fun onMessageReceived(message: WebViewMessage)
}
