/*
 * Pairs a mutable bridge version string with an Endpoints value.
 */
package com.selviren.mobile.sdk.core.webview

internal class BridgeData(
    var bridgeVersion: String,
    var endpoints: Endpoints
)
