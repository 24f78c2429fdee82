/*
 * Groups an analytics Endpoint with a DeviceInfo; both can be replaced after construction.
 */
package com.selviren.mobile.sdk.core.webview

internal class Endpoints(
    var analytics: Endpoint,
    var deviceInfo: DeviceInfo
)
