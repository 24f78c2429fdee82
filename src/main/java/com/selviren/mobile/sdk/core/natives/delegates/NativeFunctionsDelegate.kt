package com.selviren.mobile.sdk.core.natives.delegates

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Handles the messages of the actions it knows. Registering it with the CommonSDKController makes
 * that controller its parent component.
 */
abstract class NativeFunctionsDelegate : SdkComponent {

    /**
     * Weak, so a delegate does not keep its controller alive; it reads null once the controller is
     * gone.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate()

    abstract fun canHandleMessage(message: WebViewMessage): Boolean

    abstract fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController)
}

/**
 * Walks the context wrappers down to the hosting activity; null when there is none.
 */
internal fun Context.findActivity(): Activity? {
    var context: Context = this
    // A context that is not a wrapper ends the walk with null.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        // A wrapper that is its own base would loop forever.
        if (context == context.baseContext) {
            return null
        }
        context = context.baseContext
    }
    return null
}
