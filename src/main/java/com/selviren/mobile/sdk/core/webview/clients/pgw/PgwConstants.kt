/*
 * Holds the fixed strings the PGW web view client matches in intercepted requests: bridge marker,
 * action path segments, id and origin query keys, required scheme and referer header.
 */
package com.selviren.mobile.sdk.core.webview.clients.pgw

internal object PgwConstants {
    // Constant used to identify requests from the bridge
    internal const val bridgeHostMarker: String = "pgw-in-app-sdk-bridge"
    internal const val scanCardNoAndExpirationPath: String = "scanCardNoAndExpiration"
    internal const val cardScanningEnabledPath: String = "cardScanningEnabled"
    internal const val idParameter: String = "id"
    internal const val httpsScheme: String = "https"
    internal const val refererHeader: String = "Referer"
    internal const val originParameter: String = "origin"
}
