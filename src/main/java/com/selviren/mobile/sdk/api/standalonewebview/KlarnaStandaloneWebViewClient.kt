package com.selviren.mobile.sdk.api.standalonewebview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Client set by the merchant app on a [KlarnaStandaloneWebView]. It is called for each page and
 * browser callback of the web view, before the SDK's own handling, with the standalone web view
 * as the view. Every method does nothing by default.
 */
interface KlarnaStandaloneWebViewClient {

    /**
     * Every default is empty, so a client overrides only the callbacks it needs.
     */
    fun doUpdateVisitedHistory(view: KlarnaStandaloneWebView?, url: String?, isReload: Boolean) {}

    fun onPageStarted(view: KlarnaStandaloneWebView?, url: String?, favicon: Bitmap?) {}

    fun onPageFinished(view: KlarnaStandaloneWebView?, url: String?) {}

    fun onReceivedError(view: KlarnaStandaloneWebView?, errorCode: Int, description: String?, failingUrl: String?) {}

    fun onReceivedError(view: KlarnaStandaloneWebView?, request: WebResourceRequest?, error: WebResourceError?) {}

    fun onReceivedHttpError(view: KlarnaStandaloneWebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}

    /**
     * The default leaves the handler untouched and leaves the decision to the SDK's own handling.
     */
    fun onReceivedSslError(view: KlarnaStandaloneWebView?, handler: SslErrorHandler?, error: SslError?) {}

    fun onRenderProcessGone(view: KlarnaStandaloneWebView?, detail: RenderProcessGoneDetail?) {}

    /**
     * Returns true when the merchant app handles the URL; the web view then does not load it.
     */
    fun shouldOverrideUrlLoading(view: KlarnaStandaloneWebView?, url: String?): Boolean = false

    /**
     * Returns true when the merchant app handles the request; the web view then does not load it.
     */
    fun shouldOverrideUrlLoading(view: KlarnaStandaloneWebView?, request: WebResourceRequest?): Boolean = false

    /**
     * Leaving the request untouched here leaves it to the SDK's own handling.
     */
    fun onPermissionRequest(view: KlarnaStandaloneWebView?, request: PermissionRequest?) {}

    fun onPermissionRequestCanceled(view: KlarnaStandaloneWebView?, request: PermissionRequest?) {}

    /**
     * newProgress runs from 0 to 100, as in WebChromeClient.
     */
    fun onProgressChanged(view: KlarnaStandaloneWebView?, newProgress: Int) {}

    /**
     * Returns true when the merchant app shows the file chooser.
     */
    fun onShowFileChooser(
        view: KlarnaStandaloneWebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean = false
}
