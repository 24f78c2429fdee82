package com.selviren.mobile

import android.content.pm.ApplicationInfo
import android.webkit.WebResourceRequest
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Debug mode of the SDK. It is on while the merchant's app is a debuggable build.
 */
class DebugManager(parentComponent: SdkComponent?) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Logs a request of a web view; the line is printed only in debug mode.
     */
    fun logRequest(request: WebResourceRequest?) {
        // A null request logs nothing; otherwise the line reads "Request: GET " followed by the
        // URL.
        if (request != null) {
            logDebug("Request: ${request.method} ${request.url}")
        }
    }

    companion object {

        /**
         * True while the application set in [KlarnaMobileSDKCommon] is debuggable; false when
         * none is set.
         */
        @JvmStatic
        fun isDebugActive(): Boolean {
            // With no application or no application info, debug mode reads as off.
            val flags = KlarnaMobileSDKCommon.application?.applicationInfo?.flags ?: return false
            // Only the debuggable bit counts. For example, flags 0x2 gives 0x2 and 0x2 = 2, which
            // is not 0, so the result is true.
            return flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        }
    }
}
