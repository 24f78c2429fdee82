/*
 * Holds a mutable staging string and a mutable production string.
 */
package com.selviren.mobile.sdk.core.webview

internal class Endpoint(
    var staging: String,
    var production: String
)
