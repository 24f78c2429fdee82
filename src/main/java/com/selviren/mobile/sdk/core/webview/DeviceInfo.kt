/*
 * Carries two mutable strings, one for staging and one for production.
 */
package com.selviren.mobile.sdk.core.webview

internal class DeviceInfo(
    var staging: String,
    var production: String
)
