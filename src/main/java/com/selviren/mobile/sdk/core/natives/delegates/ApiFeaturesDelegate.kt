package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Stores the API features the page enables, each with its level, in the ApiFeaturesManager.
 */
internal class ApiFeaturesDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "apiFeatures"

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Without a manager the features are dropped. The page gets no answer either way.
        apiFeaturesManager?.setApiFeatures(message.params)
    }
}
