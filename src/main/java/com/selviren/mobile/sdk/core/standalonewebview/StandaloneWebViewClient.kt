/*
 * Routes a standalone web view's page, error, permission, progress and file-chooser events to an
 * optional merchant client and to the SDK's own base clients. The outer class keeps its view,
 * parent, merchant client and controller through WeakReferenceDelegate, and owns one inner
 * WebViewClient and one inner WebChromeClient, which setClient installs together on a WebView.
 * Most callbacks forward to the merchant first, passing the standalone view instead of the raw
 * WebView, and then call the superclass. Error and permission callbacks also send a
 * STANDALONE_WEB_VIEW_CLIENT_CALLED analytics event in between. User scripts stored on the outer
 * class are evaluated at page start or page finish, and the chrome client records load progress
 * for getProgress.
 */
package com.selviren.mobile.sdk.core.standalonewebview

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaUserScript
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaUserScriptInjectionTime
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewClientCalledPayload
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.evaluateScript
import com.selviren.mobile.sdk.core.util.platform.toDescription
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebChromeClient
import com.selviren.mobile.sdk.core.webview.clients.CardScanningWebViewClient

internal class StandaloneWebViewClient constructor(
    standaloneWebView: KlarnaStandaloneWebView,
    parentComponent: SdkComponent,
    merchantClient: KlarnaStandaloneWebViewClient?,
    commonSDKController: CommonSDKController,
) : SdkComponent {
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    internal val standaloneWebView: KlarnaStandaloneWebView? by WeakReferenceDelegate(standaloneWebView)
    /**
     * Nullable and var, so the merchant can be replaced later; every use below goes through ?., so
     * a null value just skips the merchant forwarding, and for the Boolean callbacks it counts as
     * false.
     */
    internal var merchantClient: KlarnaStandaloneWebViewClient? by WeakReferenceDelegate(merchantClient)
    internal val commonSDKController: CommonSDKController? by WeakReferenceDelegate(commonSDKController)

    /**
     * Built from the constructor parameter's context rather than the weakly held property, so the
     * context is read once when this object is created.
     */
    private val internalWebViewClient: InternalStandaloneWebViewClient =
        InternalStandaloneWebViewClient(standaloneWebView.context)
    private val internalChromeClient: InternalStandaloneWebViewChromeClient = InternalStandaloneWebViewChromeClient()
    /**
     * A set, so adding an equal script twice keeps one entry; mutableSetOf keeps insertion order,
     * which is the order scripts of the same injection time are evaluated.
     */
    private val userScripts: MutableSet<KlarnaUserScript> = mutableSetOf()

    /**
     * Returns the last value recorded by onProgressChanged, or 0 if no progress has been reported
     * yet.
     */
    fun getProgress(): Int {
        return internalChromeClient.progress
    }

    internal fun addUserScript(script: KlarnaUserScript) {
        userScripts.add(script)
    }

    /**
     * Hands out the live set behind a read-only type, so later addUserScript or clearUserScripts
     * calls show up through a reference obtained earlier.
     */
    fun getUserScripts(): Set<KlarnaUserScript> = userScripts

    internal fun clearUserScripts() {
        userScripts.clear()
    }

    fun getChromeClient(): InternalStandaloneWebViewChromeClient = internalChromeClient

    fun getWebViewClient(): InternalStandaloneWebViewClient = internalWebViewClient

    /**
     * Inner, so it reads the outer instance's userScripts, merchantClient and commonSDKController
     * each time a callback fires rather than copying them at construction.
     */
    internal inner class InternalStandaloneWebViewClient(context: Context) : CardScanningWebViewClient(
        parentComponent,
        context
    ) {
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            merchantClient?.doUpdateVisitedHistory(standaloneWebView, url, isReload)
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // The controller call and the OnPageFinished scripts happen only when view is
            // non-null; the merchant and superclass are still notified when it is null.
            view?.let {
                commonSDKController?.handlePageFinished(it)
                userScripts.filter { script ->
                    script.injectionTime == KlarnaUserScriptInjectionTime.OnPageFinished
                }.forEach {
                    view.evaluateScript(it.source, null)
                }
            }
            // Runs after the scripts have been handed to evaluateScript, so merchant code sees the
            // page after injection was requested.
            merchantClient?.onPageFinished(standaloneWebView, url)
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // OnPageStarted scripts are evaluated before the merchant's onPageStarted, the reverse
            // of the merchant-last order used elsewhere only in that the merchant follows script
            // injection.
            userScripts
                .filter { script ->
                    script.injectionTime == KlarnaUserScriptInjectionTime.OnPageStarted
                }.forEach {
                    view?.evaluateScript(it.source, null)
                }
            merchantClient?.onPageStarted(standaloneWebView, url, favicon)
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            merchantClient?.onReceivedError(standaloneWebView, errorCode, description, failingUrl)

            // For example, errorCode -2 with description "timeout" gives "Error code: -2.
            // Description: timeout".
            val logMessage = "Error code: $errorCode. Description: $description"
            val payload = StandaloneWebViewClientCalledPayload(
                method = "onReceivedError",
                url = failingUrl,
                error = logMessage,
            )
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .withPayload(payload)
            )

            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            merchantClient?.onReceivedHttpError(standaloneWebView, request, errorResponse)
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // The merchant receives the same handler that is then passed to super, so both sides
            // can act on the one SslErrorHandler.
            merchantClient?.onReceivedSslError(standaloneWebView, handler, error)
            // When error is null, url is null and the message reads "Error code: null.
            // Description: null".
            val payload = StandaloneWebViewClientCalledPayload(
                method = "onReceivedSslError",
                url = error?.url,
                error = "Error code: ${error?.primaryError}. Description: ${error?.toDescription()}",
            )
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .withPayload(payload)
            )
            super.onReceivedSslError(view, handler, error)
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            merchantClient?.onRenderProcessGone(standaloneWebView, detail)
            // RenderProcessGoneDetail's methods are read only on API 26 (O) and above; older
            // devices log just the method name. A sample message is "didCrash: true,
            // rendererPriorityAtExit: 2".
            val logMessage =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    "didCrash: ${detail?.didCrash()}, rendererPriorityAtExit: ${detail?.rendererPriorityAtExit()}"
                else
                    "onRenderProcessGone"
            // The url comes from the WebView itself, since this callback carries no request.
            val payload = StandaloneWebViewClientCalledPayload(
                method = "onRenderProcessGone",
                url = view?.url,
                error = logMessage,
            )
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .withPayload(payload)
            )
            // Tells the system the lost renderer has been handled so the app is not killed.
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Both handlers are evaluated before the result is combined, so the SDK's super call
            // runs even when the merchant returns true; the load is overridden if either returns
            // true, e.g. merchant false and SDK true gives true.
            val merchantHandledURL = merchantClient?.shouldOverrideUrlLoading(
                standaloneWebView,
                url
            ) ?: false
            val sdkHandledURL = super.shouldOverrideUrlLoading(view, url)
            return merchantHandledURL || sdkHandledURL
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Same merchant-then-SDK OR rule as the String overload, for the request-based
            // callback.
            val merchantHandledURL = merchantClient?.shouldOverrideUrlLoading(
                standaloneWebView,
                request
            ) ?: false
            val sdkHandledURL = super.shouldOverrideUrlLoading(view, request)
            return merchantHandledURL || sdkHandledURL
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            merchantClient?.onReceivedError(standaloneWebView, request, error)
            // Unlike the legacy overload, the URL comes from the request and the code and
            // description from the WebResourceError.
            val payload = StandaloneWebViewClientCalledPayload(
                method = "onReceivedError",
                url = request?.url?.toString(),
                error = "Error code: ${error?.errorCode}. Description: ${error?.description}",
            )
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .withPayload(payload)
            )
            super.onReceivedError(view, request, error)
        }
    }

    /**
     * Inner for the same reason as the WebViewClient, and also the holder of the progress value
     * that getProgress exposes.
     */
    internal inner class InternalStandaloneWebViewChromeClient : BaseComponentWebChromeClient(parentComponent) {
        var progress: Int = 0

        override fun onPermissionRequest(request: PermissionRequest?) {
            merchantClient?.onPermissionRequest(standaloneWebView, request)
            val payload = StandaloneWebViewClientCalledPayload(
                method = "onPermissionRequest",
                url = request?.origin.toString(),
                extraParams = request?.resources?.joinToString(","),
            )
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .withPayload(payload)
            )
            super.onPermissionRequest(request)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            merchantClient?.onPermissionRequestCanceled(standaloneWebView, request)
            val payload = StandaloneWebViewClientCalledPayload(
                method = "onPermissionRequestCanceled",
                url = request?.origin.toString(),
                extraParams = request?.resources?.joinToString(","),
            )
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_CALLED)
                    .withPayload(payload)
            )
            super.onPermissionRequestCanceled(request)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Stored before the merchant is called, so a merchant reading getProgress inside its
            // own onProgressChanged already sees newProgress.
            progress = newProgress
            merchantClient?.onProgressChanged(standaloneWebView, newProgress)
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            // Both the merchant and super receive the same filePathCallback and both are always
            // invoked; true is returned if either reports it handled the chooser.
            val merchantHandledUpload = merchantClient?.onShowFileChooser(
                standaloneWebView,
                filePathCallback,
                fileChooserParams
            ) ?: false
            val sdkHandledUpload = super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            return merchantHandledUpload || sdkHandledUpload
        }
    }
}

/**
 * Installs the pair owned by this client together, so the progress and user scripts read through
 * it belong to the same instance that receives the WebView's callbacks.
 */
internal fun WebView.setClient(client: StandaloneWebViewClient) {
    setWebViewClient(client.getWebViewClient())
    webChromeClient = client.getChromeClient()
}
