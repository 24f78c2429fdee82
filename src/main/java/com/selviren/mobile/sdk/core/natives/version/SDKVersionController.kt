package com.selviren.mobile.sdk.core.natives.version

import android.os.Build
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logInfo
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Reports which version of the SDK runs, and on which Android API level.
 */
internal class SDKVersionController(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    fun checkVersion() {
        // Only logs; an API level is never refused here.
        logInfo("Mobile SDK ${CommonSDKController.getSdkVersion()} runs on API level ${Build.VERSION.SDK_INT}.")
    }
}
