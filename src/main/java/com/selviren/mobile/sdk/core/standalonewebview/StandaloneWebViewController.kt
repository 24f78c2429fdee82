package com.selviren.mobile.sdk.core.standalonewebview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebView
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaStandaloneWebViewClient
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaUserScript
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.LoadURLMethod
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewEvaluateJSPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewJSInterfaceAddedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewJSInterfaceRemovedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewNavigationLoadHTMLPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewNavigationLoadURLPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview.StandaloneWebViewUserScriptAddedPayload
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.controller.StandaloneWebViewAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.StandaloneWebViewComponents
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ApiFeaturesDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ComponentStatusDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExperimentsDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalAppDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.FocusScrollingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HttpRequestDelegate
import com.selviren.mobile.sdk.core.natives.delegates.InternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.LoggingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantEventDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantMessageDelegate
import com.selviren.mobile.sdk.core.natives.delegates.PersistenceDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SDKMovingFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SandboxInternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SeparateFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsHandler
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsResultCallback
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.PermissionsUtil
import com.selviren.mobile.sdk.core.util.platform.evaluateScript
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.selviren.mobile.DebugManager
import java.lang.ref.WeakReference

/**
 * Root controller for the [KlarnaStandaloneWebView]
 * It contains the lifecycle components of the [KlarnaComponent].
 * It implements [PermissionsHandler] to be able to request permissions.
 */

internal class StandaloneWebViewController(
    standaloneWebView: KlarnaStandaloneWebView,
    merchantClient: KlarnaStandaloneWebViewClient?
) :
    RootComponent, PermissionsHandler {

    /**
     * JavaScript interface names used by the SDK, which can't be added or removed from outside.
     */
    private val reservedJsInterfaceNames = listOf("KlarnaNativeHookMessageHandler", "__KlarnaInAppSDKInfoGetter")

    /**
     * Held weakly so the controller doesn't keep the merchant's view alive. klarnaComponent,
     * context and getActivity() return null once it has been collected.
     */
    private val klarnaComponentRef = WeakReferenceDelegate(standaloneWebView)

    /**
     * Returns the reference to [KlarnaComponent] if not recycled.
     */
    override val klarnaComponent: KlarnaComponent? by klarnaComponentRef

    /**
     * Returns the context of the [KlarnaStandaloneWebView], if it is still available.
     */

    val context: Context?
        get() = (klarnaComponent as? KlarnaStandaloneWebView)?.context

    /**
     * Returns the [NetworkManager], which controls all network calls
     */

    override var networkManager: NetworkManager = NetworkManager(this)


    /**
     * Returns the [AnalyticsManager], which controls all analytics events
     */

    override var analyticsManager: AnalyticsManager = AnalyticsManager(
        parentComponent = this,
        analyticLogger = AnalyticLogger.create(this),
    )

    /**
     * Returns the [ConfigManager], which controls all SDK internal configurations
     */

    override val configManager: ConfigManager? = ConfigManager.createConfigManager(this)

    /**
     * Returns the [AssetsController], which controls all loading and storing of SDK internal assets
     */

    override val assetsController: AssetsController =
        StandaloneWebViewAssetsController(parentComponent = this)

    /**
     * Returns the [DebugManager], which controls all debugging functionalities
     */

    override val debugManager: DebugManager? = DebugManager(parentComponent = this)

    /**
     * Returns the [OptionsController], which controls all Options.
     */
    override val optionsController: OptionsController = OptionsController(
        integration =
        Integration.StandaloneWebView
    )

    /**
     * Returns the [PermissionsController], which controls all permissions
     */

    override val permissionsController: PermissionsController =
        PermissionsController(parentComponent = this)

    /**
     * Returns the [ExperimentsManager], which controls all the experiments.
     */

    override val experimentsManager: ExperimentsManager? =
        ExperimentsManager(parentComponent = this)

    /**
     * Returns the [ApiFeaturesManager], which controls all the ApiFeatures.
     */

    override val apiFeaturesManager: ApiFeaturesManager? =
        ApiFeaturesManager(parentComponent = this)

    /*
     * Returns the [SandboxBrowserController], which controls all the SandboxBrowser specific functionalities.
     */

    override val sandboxBrowserController: SandboxBrowserController? =
        SandboxBrowserController(parentComponent = this)

    private val apiFeaturesDelegate = ApiFeaturesDelegate()
    private val componentStatusDelegate = ComponentStatusDelegate()
    private val experimentsDelegate = ExperimentsDelegate()
    private val externalAppDelegate = ExternalAppDelegate()
    private val externalBrowserDelegate = ExternalBrowserDelegate()
    private val focusScrollingDelegate = FocusScrollingDelegate()
    private val handshakeDelegate = HandshakeDelegate()
    private val httpRequestDelegate = HttpRequestDelegate()
    private val internalBrowserDelegate = InternalBrowserDelegate()
    private val sandboxInternalBrowserDelegate = SandboxInternalBrowserDelegate()
    private val loggingDelegate = LoggingDelegate()
    private val merchantEventDelegate = MerchantEventDelegate()
    /**
     * This delegate is kept as a field, not only registered, because sendProductEvent calls it
     * directly.
     */
    private val merchantMessageDelegate = MerchantMessageDelegate(null)
    private val sdkMovingFullscreenDelegate = SDKMovingFullscreenDelegate(false)
    private val persistenceDelegate = PersistenceDelegate()
    private val separateFullscreenDelegate = SeparateFullscreenDelegate()

    /**
     * [CommonSDKController] holds all the lifecycle components of the SDK.
     * Those components receive the common messages to handle and also it hold the Delegates.
     */

    private val commonSDKController: CommonSDKController = CommonSDKController(
        parentComponent = this
    )

    /**
     * The [KlarnaWebView] instance hosted by this controller.
     */

    private var webView: WebView? = KlarnaWebView(
        standaloneWebView.context,
        optionsController.integration
    )

    private val standaloneWebViewClient: StandaloneWebViewClient = StandaloneWebViewClient(
        standaloneWebView,
        this,
        merchantClient,
        commonSDKController
    )

    /**
     * Order matters here. Delegates are registered before the CommonSDKController is set up and
     * initialized, and the client is attached before setupWebView. The permissions handler is
     * registered last, once the rest of the controller is built.
     */
    init {
        // Initialize the SDK assets
        try {
            // A missing application or application context is turned into an exception so it
            // reaches the same catch below. Asset setup failure is only logged, and construction
            // always carries on.
            val application = KlarnaMobileSDKCommon.application
            if (application != null && application.applicationContext != null) {
                assetsController.initializeAssets()
            } else {
                throw NullPointerException("Failed to retrieve application context")
            }
        } catch (e: Throwable) {
            // Any Throwable is caught here, so a failure in assetsController.initializeAssets() never
            // aborts building the web view.
            logError("Failed to initialize assets, error: ${e.message}")
        }
        // Send analytics event to acknowledge initialization of web view
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_INITIALIZED).withView(webView))

        /*
           * Initiate the [CommonSDKController] and register all the Delegates
           */
        registerComponents()
        // The internal client wraps the merchant client, so WebView callbacks reach the SDK first
        // even when merchantClient is null.
        webView?.setClient(standaloneWebViewClient)

        // This event is only logged when a merchant client came in through the constructor. Later
        // changes are logged in setMerchantClient.
        if (merchantClient != null) {
            this.sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_SET))
        }
        webView?.let { commonSDKController.attachWebView(it, null) }
        commonSDKController.initialize()
        // Both objects are held weakly, so this registration doesn't keep the view or the WebView
        // alive.
        commonSDKController.setComponents(StandaloneWebViewComponents(WeakReference(standaloneWebView), WeakReference(webView)))

        /**
         * Set this class as permission handler
         */
        permissionsController.registerHandler(permissionsHandler = this)
    }

    /**
     * Registers all the delegates as [CommonSDKController] components.
     * If any new delegate needs to be added, register it here.
     */
    private fun registerComponents() {
        // Every delegate field above must be registered here, or it won't receive the common
        // messages.
        with(commonSDKController) {
            this.addDelegate(apiFeaturesDelegate)
            this.addDelegate(componentStatusDelegate)
            this.addDelegate(experimentsDelegate)
            this.addDelegate(externalAppDelegate)
            this.addDelegate(externalBrowserDelegate)
            this.addDelegate(focusScrollingDelegate)
            this.addDelegate(handshakeDelegate)
            this.addDelegate(httpRequestDelegate)
            this.addDelegate(internalBrowserDelegate)
            this.addDelegate(sandboxInternalBrowserDelegate)
            this.addDelegate(loggingDelegate)
            this.addDelegate(merchantEventDelegate)
            this.addDelegate(merchantMessageDelegate)
            this.addDelegate(sdkMovingFullscreenDelegate)
            this.addDelegate(persistenceDelegate)
            this.addDelegate(separateFullscreenDelegate)
        }
    }

    /**
     * Returns the [CommonSDKController]
     */
    fun getCommonSDKController(): CommonSDKController {
        return commonSDKController
    }

    /**
     * Returns the [KlarnaStandaloneWebViewClient] that the merchant app has set
     */
    fun getMerchantClient(): KlarnaStandaloneWebViewClient? {
        return standaloneWebViewClient.merchantClient
    }

    /**
     * The [StandaloneWebViewClient] instance internally that has all the WebView callbacks
     */
    fun getStandaloneWebViewClient(): StandaloneWebViewClient {
        return standaloneWebViewClient
    }

    /**
     * A list of all the [KlarnaUserScript] set by the merchant app
     */
    fun getUserScripts(): List<KlarnaUserScript> = standaloneWebViewClient.getUserScripts().toList()

    /**
     * Finds the hosting [Activity] by unwrapping the context.
     */
    private fun getActivity(): Activity? {
        var context = context ?: return null
        // Contexts are often wrapped, for example by a theme wrapper around an Activity, so the
        // chain is unwrapped until an Activity turns up or a non-wrapper context ends it.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            // A ContextWrapper whose baseContext is itself would loop forever, so the walk stops
            // there and reports no Activity.
            if (context == context.baseContext) {
                break
            }
            context = context.baseContext
        }
        return null
    }


    /**
     * Requests the required permissions from the client.
     */
    override fun onPermissionsRequired(
        permissions: Array<String>,
        resultCallback: PermissionsResultCallback
    ) {
        // With no Activity found, nothing is requested and resultCallback is never called, so
        // callers should check canHandlePermissions() first.
        getActivity()?.let { host ->
            PermissionsUtil.requestPermissions(
                this,
                host,
                permissions,
                resultCallback
            )
        }
    }

    /**
     * Check if permissions can be handled, based on if the View is still there and the Activity is still available.
     */
    override fun canHandlePermissions(): Boolean {
        // Both checks rest on the weakly held view. Once it is gone, or it isn't hosted in an
        // Activity, permission requests are declined.
        return context != null && getActivity() != null
    }

    /**
     * Set webview.
     */
    fun setWebView(value: WebView?) {
        // This only swaps the reference. The internal client isn't applied to the new WebView,
        // setupWebView isn't called again, and the components registered in init still point at
        // the WebView built there.
        webView = value
    }

    /**
     * Set client.
     * Tracks event in analytics.
     */
    fun setMerchantClient(value: KlarnaStandaloneWebViewClient?) {
        // The internal client stays attached to the WebView, and only the merchant client it
        // forwards to is replaced. Passing null removes it.
        standaloneWebViewClient.merchantClient = value
        // This is logged even when value is null.
        this.sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_CLIENT_SET))
    }

    /**
     * Returns the [WebView] that is connected to this instance.
     */
    fun getWebView(): WebView? {
        return webView
    }

    /**
     * Loads url.
     * Tracks URL in analytics.
     */
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        // Extra headers are only forwarded when given. Without them the plain loadUrl overload is
        // used, and a null webView makes both branches a no-op.
        if (additionalHttpHeaders != null && webView != null) {
            webView?.loadUrl(url, additionalHttpHeaders)
        } else {
            webView?.loadUrl(url)
        }
        // Logged as GET whatever the headers, even when webView is null and nothing was loaded.
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_URL)
                .withPayload(
                    StandaloneWebViewNavigationLoadURLPayload(
                        url,
                        LoadURLMethod.GET
                    )
                )
        )
    }

    /**
     * Posts url.
     * Tracks URL in analytics.
     */
    fun postUrl(url: String, data: ByteArray) {
        webView?.postUrl(url, data)
        // Logged under the same event as loadUrl, told apart only by LoadURLMethod.POST.
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_URL)
                .withPayload(
                    StandaloneWebViewNavigationLoadURLPayload(
                        url,
                        LoadURLMethod.POST
                    )
                )
        )
    }

    /**
     * Loads data.
     * Tracks HTML in analytics.
     */
    fun loadData(data: String, mimeType: String?, encoding: String?) {
        webView?.loadData(data, mimeType, encoding)
        // The data string goes into the analytics payload, which keeps its first 200 characters.
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_HTML)
                .withPayload(StandaloneWebViewNavigationLoadHTMLPayload(data))
        )
    }

    /**
     * Loads data with base url.
     * Tracks HTML in analytics.
     */
    fun loadDataWithBaseUrl(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        webView?.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        // Only the HTML data is recorded. baseUrl and historyUrl are not.
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_LOAD_HTML)
                .withPayload(StandaloneWebViewNavigationLoadHTMLPayload(data))
        )
    }

    /**
     * Returns true if there is a page to navigate back to
     */
    fun canGoBack(): Boolean {
        // With no webView, for example after destroy(), this reports false.
        return webView?.canGoBack() ?: false
    }

    /**
     * Returns true if there is a page to navigate forward to
     */
    fun canGoForward(): Boolean {
        return webView?.canGoForward() ?: false
    }

    /**
     * Stops the ongoing loading of a webpage.
     * Tracks event in analytics.
     */
    fun stopLoading() {
        webView?.stopLoading()
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_STOP_LOADING)
        )
    }

    /**
     * Navigates back.
     * Tracks event in analytics.
     */
    fun goBack() {
        webView?.goBack()
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_GO_BACK)
        )
    }

    /**
     * Navigates forward.
     * Tracks event in analytics.
     */
    fun goForward() {
        webView?.goForward()
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_GO_FORWARD)
        )
    }

    /**
     * Reload the current url.
     * Tracks event in analytics.
     */
    fun reload() {
        webView?.reload()
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_NAVIGATION_RELOAD)
        )
    }

    /**
     * Returns the url of the page that is currently loaded in the web view
     */
    fun getUrl(): String? {
        return webView?.url
    }

    /**
     * Returns the title of the page that is currently loaded in the web view
     */

    fun getTitle(): String? {
        return webView?.title
    }

    /**
     * Returns the loading progress for the page that is currently loaded in the web view
     */
    fun getLoadProgress(): Int {
        // Progress is tracked by the internal client, so it stays readable after destroy() clears
        // the webView.
        return standaloneWebViewClient.getProgress()
    }

    /**
     * Returns the height of the web view's content. This is the contentHeight from WebView
     */
    fun getContentHeight(): Int {
        // This falls back to 0 when there is no webView.
        return webView?.contentHeight ?: 0
    }

    /**
     * Sets background color.
     */
    fun setBackgroundColor(value: Int) {
        webView?.setBackgroundColor(value)
    }

    /**
     * Evaluates javascript.
     * Tracks script in analytics.
     */
    fun evaluateJavascript(value: String, resultCallback: ValueCallback<String>?) {
        webView?.evaluateScript(value, resultCallback)
        // The script's first 200 characters are logged in analytics, even with no webView to run it.
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_EVALUATE_JS)
                .withPayload(StandaloneWebViewEvaluateJSPayload(value))
        )
    }

    /**
     * Add user script.
     * Tracks user script in analytics.
     */
    fun addUserScript(value: KlarnaUserScript) {
        // User scripts live in the client and not in the WebView, so they survive setWebView and
        // show up in getUserScripts().
        standaloneWebViewClient.addUserScript(value)
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_USER_SCRIPT_ADDED)
                .withPayload(StandaloneWebViewUserScriptAddedPayload(value))
        )
    }

    /**
     * Removes all user script.
     * Tracks user script removed in analytics.
     */

    fun removeAllUserScripts() {
        standaloneWebViewClient.clearUserScripts()
        this.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_USER_SCRIPT_REMOVED_ALL)
        )
    }

    /**
     * Adds javascript interface.
     * Tracks interface in analytics.
     */
    fun addJavascriptInterface(value: Any, name: String) {
        // Names in reservedJsInterfaceNames are silently ignored, with no analytics event, so a
        // caller can't replace or shadow the SDK's own bridge objects.
        if(!reservedJsInterfaceNames.contains(name)) {
            webView?.addJavascriptInterface(value, name)
            this.sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_JS_INTERFACE_ADDED)
                    .withPayload(StandaloneWebViewJSInterfaceAddedPayload(name))
            )
        }
    }

    /*
     * Removes javascript interface.
     * Tracks interface in analytics.
     */
    fun removeJavascriptInterface(name: String) {
        // Same guard as on adding: the SDK's own interfaces can't be removed from outside, and a
        // refused call logs nothing.
        if(!reservedJsInterfaceNames.contains(name)) {
            webView?.removeJavascriptInterface(name)
            this.sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.STANDALONE_WEB_VIEW_JS_INTERFACE_REMOVED)
                    .withPayload(StandaloneWebViewJSInterfaceRemovedPayload(name))
            )
        }
    }

    /**
     * Sets a download listener.
     */
    fun setDownloadListener(listener: DownloadListener) {
        webView?.setDownloadListener(listener)
    }

    /**
     * Clears cache.
     * Tracks event in analytics.
     */
    fun clearCache(includeDiskFiles: Boolean) {
        webView?.clearCache(includeDiskFiles)
        this.sendAnalyticsEvent(
            createAnalyticsEvent(
                Analytics.Event.STANDALONE_WEB_VIEW_CACHE_CLEARED
            )
        )
    }

    /**
     * Clears all internal state, freeing resources.
     */

    fun destroy() {
        // Teardown is best-effort: any throw from these calls is logged and swallowed, and the
        // reference is still cleared below. Blanking the page and pausing stop script and media
        // work even if the WebView itself is retained elsewhere.
        webView?.let { webView ->
            try {
                webView.clearHistory()
                webView.loadUrl("about:blank")
                webView.onPause()
                webView.removeAllViews()
            } catch (e: Throwable) {
                webView.logError(
                    e.message ?: "Failed to destroy standalone web view."
                )
            }
        }
        // After this every webView?.call in the class becomes a no-op, yet the analytics calls in
        // those methods still run, so events can be logged for actions that did nothing.
        webView = null
    }

    /**
     * Allows product events to be sent from the merchant app to the web view
     */
    fun sendProductEvent(productEvent: KlarnaProductEvent) {
        // The event goes through the delegate's own path via commonSDKController. It doesn't use
        // evaluateJavascript, so it isn't logged as a JS evaluation.
        merchantMessageDelegate.sendEvent(productEvent, commonSDKController)
    }

    /**
     * Clears the [CommonSDKController].
     */
    fun clearCommonSDKController() {
        // This is separate from destroy(), so callers must call both to release the WebView and
        // the SDK components.
        commonSDKController.cleanup()
    }

    /**
     * Returns the error for the given return url, if any.
     */
    fun findReturnUrlError(url: String): Throwable? {
        return commonSDKController.processReturnURL(url)
    }
}
