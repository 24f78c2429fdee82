package com.selviren.mobile.sdk.core.ui.dialog.internalbrowser

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logDebug

/**
 * The SDK's internal browser: a fullscreen dialog over the activity with a web view that shows a
 * url. The back key closes it.
 */
internal object InternalBrowserUtil {

    /**
     * Shows [url], requested with the [headers] given, in a new internal browser over [activity].
     * Throws when the dialog cannot be shown.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun startSession(
        activity: Activity,
        component: SdkComponent?,
        url: String,
        headers: Map<String, String>?,
        javaScriptEnabled: Boolean
    ) {
        // The page starts loading before the dialog is shown.
        val webView = WebView(activity).apply {
            settings.javaScriptEnabled = javaScriptEnabled
            // Links the page follows stay in the internal browser.
            webViewClient = WebViewClient()
            // A null headers map sends no extra headers.
            loadUrl(url, headers.orEmpty())
        }
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(webView)
            // The web view lives only as long as the dialog, and dismissing the dialog frees it.
            setOnDismissListener { webView.destroy() }
            show()
        }
        // Logged only once show() has returned, so a show that throws logs nothing.
        component?.logDebug("Opened $url in the internal browser.")
    }
}
