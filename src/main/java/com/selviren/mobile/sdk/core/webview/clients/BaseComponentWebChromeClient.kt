package com.selviren.mobile.sdk.core.webview.clients

import android.Manifest
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsResultCallback
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * The base of the SDK's chrome clients. A page's request for the camera or the microphone is
 * granted once the app holds the matching permission, asked for through the PermissionsController.
 */
internal open class BaseComponentWebChromeClient(parentComponent: SdkComponent?) : WebChromeClient(), SdkComponent {

    /**
     * Held weakly, so this client does not keep its parent component alive.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * A request for any other resource is denied.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        request ?: return
        // Unknown resources map to null, which denies the whole request below.
        val permissions = request.resources.map { resource ->
            when (resource) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }
        val controller = permissionsController
        // All or nothing: an empty request, one unmapped resource or a missing controller denies
        // every resource.
        if (permissions.isEmpty() || permissions.contains(null) || controller == null) {
            request.deny()
            return
        }
        controller.requestPermissions(permissions.filterNotNull().toTypedArray(), object : PermissionsResultCallback {
            override fun onResult(granted: Boolean) {
                // Grants all requested resources at once, and only when every mapped permission
                // was granted.
                if (granted) request.grant(request.resources) else request.deny()
            }
        })
    }
}
