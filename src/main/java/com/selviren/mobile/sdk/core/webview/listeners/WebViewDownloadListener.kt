package com.selviren.mobile.sdk.core.webview.listeners

import android.os.SystemClock
import android.webkit.DownloadListener
import android.webkit.WebView
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.UriUtils

/**
 * Opens what a page downloads in the app that handles its type, for example a PDF viewer.
 *
 * @param setTimer when true, a download that starts again within a second of the previous one is
 * not opened twice
 */
internal class WebViewDownloadListener(
    parentComponent: SdkComponent,
    webView: WebView,
    private val setTimer: Boolean
) : DownloadListener, SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Held weakly, so this listener does not keep the web view alive.
     */
    private val webView: WebView? by WeakReferenceDelegate(webView)

    /**
     * Starts at zero, so the first download passes the timer.
     */
    private var lastDownloadTime = 0L

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Nothing is opened once the web view has been collected, or when there is no url.
        val webView = webView ?: return
        url ?: return
        val now = SystemClock.elapsedRealtime()
        // The window counts from the last opened download, and skipped downloads do not extend it.
        if (setTimer && now - lastDownloadTime < 1000L) {
            return
        }
        lastDownloadTime = now
        UriUtils.openUri(
            this,
            webView.context,
            url,
            mimetype,
            webView,
            "downloadActivityNotFound",
            "downloadUriSyntaxException"
        )
    }
}
