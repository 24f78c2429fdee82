package com.selviren.mobile.sdk.core.natives.permissions

/**
 * Asks the user for permissions on the SDK's behalf, usually through the hosting activity.
 */
interface PermissionsHandler {

    /**
     * False when it cannot ask now, for example without an activity.
     */
    fun canHandlePermissions(): Boolean

    /**
     * Answers through resultCallback.
     */
    fun onPermissionsRequired(permissions: Array<String>, resultCallback: PermissionsResultCallback)
}
