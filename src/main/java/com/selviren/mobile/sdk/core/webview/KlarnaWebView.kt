package com.selviren.mobile.sdk.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration

/**
 * The web view the SDK's products run in: JavaScript and DOM storage on, and the SDK's version and
 * the [integration] added to the user agent.
 */
@SuppressLint("SetJavaScriptEnabled")
internal class KlarnaWebView(context: Context, integration: Integration? = null) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Empty without an integration, otherwise " (NAME)" with its leading space.
        val integrationName = integration?.let { " (${it.name})" }.orEmpty()
        // Appends to the platform's default user agent, so the page still sees the browser's own
        // tokens.
        settings.userAgentString = "${settings.userAgentString} MobileSDK/${CommonSDKController.getSdkVersion()}$integrationName"
    }
}
