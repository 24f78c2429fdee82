/*
 * Drives an embedded checkout page inside a WebView that lives in a KlarnaCheckoutView.
 * Construction builds the managers and controllers that the RootComponent contract asks for. The
 * init block then initializes assets, sends an analytics event, attaches the WebView to
 * CommonSDKController, hands it weak references to the view and WebView, and registers the
 * delegates. The WebView gets its clients and a place in the view only on the first loadSnippet
 * call, which loads the HTML under a timestamped base URL. resume and suspend send an action
 * message to the page through CommonSDKController and then record an analytics event.
 */
package com.selviren.mobile.sdk.core.checkout

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import com.selviren.mobile.DebugManager
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.checkout.KlarnaCheckoutView
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutApiResumePayload
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutApiSetSnippetPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutApiSuspendPayload
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.controller.CheckoutAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.CheckoutComponents
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ApiFeaturesDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ComponentStatusDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExperimentsDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalAppDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalBrowserDelegate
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
import com.selviren.mobile.sdk.core.util.instanceIdentifier
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.selviren.mobile.sdk.core.webview.clients.checkout.CheckoutWebChromeClient
import com.selviren.mobile.sdk.core.webview.clients.checkout.CheckoutWebViewClient
import com.selviren.mobile.sdk.core.webview.listeners.WebViewDownloadListener
import java.lang.ref.WeakReference

/**
 * Holds the checkout view only through weak references, so the controller does not keep the view
 * alive. Every use of the view goes through a nullable getter and falls back or skips once the
 * view has been collected. The integration defaults to Integration.Checkout(false) and is passed
 * only to OptionsController.
 */
internal class CheckoutSDKController(
    checkoutView: KlarnaCheckoutView,
    integration: Integration.Checkout = Integration.Checkout(false)
) : RootComponent {

    /**
     * WeakReference of KlarnaComponent, without making this var weak itself
     */
    private val klarnaComponentRef = WeakReferenceDelegate<KlarnaComponent>(checkoutView)

    /**
     * The KlarnaMobileSDKComponent that holds this controller
     */
    override val klarnaComponent: KlarnaComponent? by klarnaComponentRef

    /**
     * The manager that handles network requests
     */
    override var networkManager: NetworkManager = NetworkManager(this)

    /**
     * The manager that sends analytics events
     */
    override var analyticsManager: AnalyticsManager =
        AnalyticsManager(this, AnalyticLogger.create(this))

    /**
     * The manager that is responsible for configuration
     */
    override val configManager: ConfigManager = ConfigManager.createConfigManager(this)

    /**
     * The controller that is responsible for Assets
     */
    override val assetsController: AssetsController = CheckoutAssetsController(this)

    /**
     * The controller that has methods to control debug channels
     */
    override val debugManager: DebugManager = DebugManager(this)

    /**
     * The controller that is responsible for SDK options
     */
    override val optionsController: OptionsController = OptionsController(integration)

    /**
     * The controller that is responsible for SDK permissions
     */
    override val permissionsController: PermissionsController = PermissionsController(this)

    /**
     * The manager that holds experiments enrolments and tests
     */
    override val experimentsManager: ExperimentsManager = ExperimentsManager(this)

    /**
     * The manager that holds remote ApiFeatures
     */
    override val apiFeaturesManager: ApiFeaturesManager = ApiFeaturesManager(this)

    /**
     * The controller that holds handling of sandbox links in native browser
     */
    override val sandboxBrowserController: SandboxBrowserController = SandboxBrowserController(this)

    /**
     * A second weak reference to the same view, typed as KlarnaCheckoutView, which loadSnippet
     * needs for addView. It is declared before webView, and Kotlin runs property initializers in
     * source order, so the context getter used to build KlarnaWebView already finds the view here.
     */
    private val checkoutViewRef = WeakReferenceDelegate<KlarnaCheckoutView>(checkoutView)
    internal var checkoutView by checkoutViewRef

    /**
     * The WebView which from which Checkout SDK is running
     */
    val webView: WebView = KlarnaWebView(context)

    /**
     * The controller which uses WebView to communicate with SDK
     */
    val commonSDKController: CommonSDKController = CommonSDKController(this)

    /**
     * The WebViewClient to handle all the callbacks from WebView
     */
    private val webViewClient =
        CheckoutWebViewClient(commonSDKController, checkoutView)

    /**
     * The WebChromeClient to handle all the callbacks from WebView
     */
    private val webChromeClient = CheckoutWebChromeClient(this)

    // region DELEGATES
    private val externalAppDelegate = ExternalAppDelegate()
    private val handshakeDelegate = HandshakeDelegate()
    private val internalBrowserDelegate = InternalBrowserDelegate()
    private val sandboxInternalBrowserDelegate =
        SandboxInternalBrowserDelegate()
    private val externalBrowserDelegate = ExternalBrowserDelegate()
    private val persistenceDelegate = PersistenceDelegate()
    private val loggingDelegate = LoggingDelegate()
    private val sdkMovingFullscreenDelegate =
        SDKMovingFullscreenDelegate(isCheckout = true)
    private val separateFullscreenDelegate =
        SeparateFullscreenDelegate()
    private val experimentsDelegate = ExperimentsDelegate()
    private val apiFeaturesDelegate = ApiFeaturesDelegate()
    private val merchantMessageDelegate = MerchantMessageDelegate(null, this)
    private val componentStatusDelegate = ComponentStatusDelegate()
    private val httpRequestDelegate = HttpRequestDelegate()
    private val merchantEventDelegate = MerchantEventDelegate()
    // endregion DELEGATES

    /**
     * Last loaded snippet via webview
     */
    private var snippet: String? = null

    /**
     * Last loaded timer
     */
    private var loadTimer: Long = 0

    /**
     * Initialize Checkout SDK Controller
     */
    init {
        // The init block comes after every field, and initializers run in source order, so the
        // delegates, clients and webView all exist before attachWebView and registerDelegates read
        // them. initAssets swallows its own failures, so construction goes on either way.
        initAssets()
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.KCO_CONTROLLER_INITIALIZED).withView(checkoutView))
        commonSDKController.apply {
            // The WebView is attached here, but it gets its clients and a parent only later, in
            // initWebView, which loadSnippet calls.
            this.attachWebView(webView, null)
            this.initialize()
            // Only weak references are passed on, which keeps the rule that the controller does
            // not own the view or the WebView.
            this.setComponents(CheckoutComponents(
                componentRef = WeakReference(checkoutView),
                webViewRef = WeakReference(webView)
            ))
        }
        registerDelegates()
    }

    /**
     * Initialize the [WebView] instance with [WebViewClient] and [WebChromeClient] instances
     */
    private fun initWebView() {
        webView.apply {
            // this@CheckoutSDKController is needed because inside apply the bare names
            // webViewClient and webChromeClient resolve to the WebView's own properties.
            webViewClient = this@CheckoutSDKController.webViewClient
            webChromeClient = this@CheckoutSDKController.webChromeClient
            setDownloadListener(
                WebViewDownloadListener(this@CheckoutSDKController, webView = this, setTimer = false)
            )
            // Reached from loadSnippet while the WebView still has no parent, so this call takes
            // the branch that only assigns layout params.
            addWebViewToLayout(this)
        }
    }

    /**
     * Get context
     */
    val context: Context
        get() {
            // Prefers the view's context and uses the WebView's own context once the weakly held
            // view is gone.
            return checkoutView?.context ?: webView.context
        }

    /**
     * Register delegates
     */
    private fun registerDelegates() {
        // Adds each of the fifteen delegate fields exactly once, after initialize and
        // setComponents have run.
        commonSDKController.apply {
            this.addDelegate(handshakeDelegate)
            this.addDelegate(internalBrowserDelegate)
            this.addDelegate(sandboxInternalBrowserDelegate)
            this.addDelegate(externalAppDelegate)
            this.addDelegate(persistenceDelegate)
            this.addDelegate(externalBrowserDelegate)
            this.addDelegate(loggingDelegate)
            this.addDelegate(sdkMovingFullscreenDelegate)
            this.addDelegate(separateFullscreenDelegate)
            this.addDelegate(experimentsDelegate)
            this.addDelegate(apiFeaturesDelegate)
            this.addDelegate(merchantMessageDelegate)
            this.addDelegate(componentStatusDelegate)
            this.addDelegate(httpRequestDelegate)
            this.addDelegate(merchantEventDelegate)
        }
    }

    /**
     * Initialize assets
     */
    private fun initAssets() {
        try {
            // The application context only gates the call. When the application or its context is
            // null, the thrown NullPointerException lands in the catch below.
            KlarnaMobileSDKCommon.application?.applicationContext?.apply {
                assetsController.initializeAssets()
            } ?: throw NullPointerException("Failed to retrieve application context")
        } catch (exception: Throwable) {
            // Every Throwable, including that one, is logged and swallowed, so a failed asset
            // setup never aborts controller construction.
            logError("Failed to initialize assets, error: ${exception.message}")
        }
    }

    /**
     * Add instance of WebView to the container Layout
     *
     * @param webView instance of [WebView]
     */
    private fun addWebViewToLayout(webView: WebView?) {
        webView?.let { view ->
            // Try to add WebView instance to the layout
            // Existing params are kept when present. Otherwise the WebView fills its parent in
            // both directions.
            val parentLayoutParams =
                view.layoutParams ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

            // With a ViewGroup parent, the view is removed and re-added so that the chosen params
            // take effect, and added is true only in this branch.
            val added = (view.parent as? ViewGroup)?.let { parentLayout ->
                parentLayout.removeView(view)
                parentLayout.addView(view, parentLayoutParams)
                true
            } ?: false

            if (!added) {
                // Without a parent, the params are stored on the view so that a later addView, as
                // in loadSnippet, uses them. Example: on the first load there is no parent and no
                // params, so MATCH_PARENT by MATCH_PARENT is set here.
                view.layoutParams = parentLayoutParams
            }

            // In either case request layout
            view.requestLayout()
        }
    }

    /**
     * Load snippet in webview
     *
     * @param snippet Checkout snippet
     *
     */
    fun loadSnippet(snippet: String) {
        // Setup happens only once. After the first call the WebView has a parent, so later calls
        // only replace the page content.
        if (webView.parent == null) {
            initWebView()
            // If the view has been collected, addView is skipped and the WebView stays detached.
            checkoutView?.addView(webView)
        }
        this.snippet = snippet
        this.loadTimer = System.currentTimeMillis()
        // The load time in milliseconds is passed as the format argument of the checkout_base_url
        // string, so each load gets a base URL built from its own timestamp. The same value is
        // used as both the base URL and the history URL.
        val endpoint = context.getString(R.string.checkout_base_url, this.loadTimer)
        // Load snippet
        webView.loadDataWithBaseURL(endpoint, snippet, "text/html", "utf-8", endpoint)
        logDebug("Loaded snippet in webview")
        // The payload carries the view's instance identifier, or null once the view is gone.
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.KCO_API_SET_SNIPPET)
                .withPayload(CheckoutApiSetSnippetPayload(checkoutView?.instanceIdentifier()))
        )
    }

    /**
     * Returns whatever CommonSDKController.processReturnURL returns for the given URL, including
     * for null input.
     */
    fun handleReturnUrl(returnURL: String?): Throwable? = commonSDKController.processReturnURL(returnURL)

    fun resume() {
        // The message goes to the page before the analytics event is sent. Both happen on every
        // call, whether or not a snippet has been loaded.
        commonSDKController.sendMessage(buildActionMessage("resume"))

        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.KCO_API_RESUME)
                .withPayload(CheckoutApiResumePayload(checkoutView?.instanceIdentifier()))
        )
    }

    fun suspend() {
        // Same flow as resume, with the action type suspend.
        commonSDKController.sendMessage(buildActionMessage("suspend"))

        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.KCO_API_SUSPEND)
                .withPayload(CheckoutApiSuspendPayload(checkoutView?.instanceIdentifier()))
        )
    }

    /**
     * Build [WebViewMessage] for action message
     * @param actionType Indicates the type of action: suspend or resume
     */
    private fun buildActionMessage(actionType: String): WebViewMessage {
        // A one-entry map, for example actionType to resume. The message field gets a new id from
        // WebViewMessage.generateMessageId, so each call builds a fresh message.
        val params: Map<String, String?> = mapOf("actionType" to actionType)
        return WebViewMessage(
            "actionToComponent",
            sender = "Native",
            component = "KCO",
            message = WebViewMessage.generateMessageId(),
            params = params
        )
    }
}
