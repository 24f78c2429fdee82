package com.selviren.mobile.sdk.core.natives.permissions

/**
 * Receives whether the permissions asked for were granted.
 */
interface PermissionsResultCallback {

    /**
     * Also gets false when no handler could ask.
     */
    fun onResult(granted: Boolean)
}
