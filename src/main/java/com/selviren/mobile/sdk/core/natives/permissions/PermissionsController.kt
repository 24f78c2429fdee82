package com.selviren.mobile.sdk.core.natives.permissions

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Passes the SDK's permission requests to the registered [PermissionsHandler].
 */
class PermissionsController(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Held weakly; the handler is the root component that owns this controller.
     */
    private var permissionsHandler: PermissionsHandler? by WeakReferenceDelegate()

    fun registerHandler(permissionsHandler: PermissionsHandler) {
        // Replaces any handler registered earlier.
        this.permissionsHandler = permissionsHandler
    }

    /**
     * Asks the handler for [permissions]; without a handler that can ask, they count as refused.
     */
    internal fun requestPermissions(permissions: Array<String>, resultCallback: PermissionsResultCallback) {
        val handler = permissionsHandler
        // A handler that is gone, or cannot ask now, counts as a refusal.
        if (handler != null && handler.canHandlePermissions()) {
            handler.onPermissionsRequired(permissions, resultCallback)
        } else {
            // Answered at once, on the caller's thread.
            resultCallback.onResult(false)
        }
    }
}
