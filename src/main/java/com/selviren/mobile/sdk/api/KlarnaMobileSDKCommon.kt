package com.selviren.mobile.sdk.api

import android.app.Application

/**
 * Settings shared by every component of the SDK.
 */
object KlarnaMobileSDKCommon {

    /**
     * The merchant's application. The SDK reads and writes its cached assets through its context,
     * so the merchant sets it before creating a component; while it is null, assets are not read
     * or written.
     */
    @JvmStatic
    var application: Application? = null
}
