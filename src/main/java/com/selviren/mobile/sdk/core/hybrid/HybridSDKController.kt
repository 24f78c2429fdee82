/*
 * Builds the root component for a hybrid integration. Its constructor creates the network,
 * analytics, config, assets, debug, options, permissions, experiments, API features and sandbox
 * browser services, plus a CommonSDKController, and then registers a fixed set of native delegates
 * on that controller. Kotlin runs property initializers and the init block in source order, so
 * every service and delegate exists before init loads assets, reports callbacks to analytics and
 * calls injectInternals. Callers then attach a WebView, which also initializes the common
 * controller. They route return URLs, product events and listeners through this class, and finally
 * release the view and dispose.
 */
package com.selviren.mobile.sdk.core.hybrid

import android.webkit.WebView
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.hybrid.KlarnaFullscreenEventCallback
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackInstancePayload
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.HybridAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.logInfo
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
import com.selviren.mobile.sdk.core.natives.delegates.SandboxInternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SeparateFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * HybridSDKController is a proxy for CommonSDKController it acts to bring hybride specific parameters & functionality
 * into CommonSDKController without having to modify it's base behaviour.
 */
internal class HybridSDKController(
    klarnaComponent: KlarnaComponent,
    eventCallback: KlarnaEventCallback?,
    fullscreenEventCallback: KlarnaFullscreenEventCallback?
) : RootComponent {
    /**
     * Typed nullable and read through WeakReferenceDelegate, so code using it must cope with null
     * even though the constructor requires a component.
     */
    override val klarnaComponent: KlarnaComponent? by WeakReferenceDelegate(klarnaComponent)

    /**
     * Like the other services below, it receives this before construction has finished, and any
     * property declared further down is still unset at that moment, so these constructors would
     * see later members as null if they read them.
     */
    override var networkManager = NetworkManager(parentComponent = this)

    override var analyticsManager = AnalyticsManager(
        parentComponent = this,
        analyticLogger = AnalyticLogger.create(
            parentComponent = this
        )
    )

    override val configManager = ConfigManager.createConfigManager(this)

    override val assetsController = HybridAssetsController(parentComponent = this)

    override val debugManager = DebugManager(parentComponent = this)

    /**
     * The integration kind is fixed at construction. A KlarnaHybridSDK component gives
     * Integration.Hybrid(wrapper = false), and any other KlarnaComponent gives wrapper = true.
     */
    override val optionsController = OptionsController(
        integration = when (klarnaComponent) {
            is KlarnaHybridSDK -> Integration.Hybrid(wrapper = false)
            else -> Integration.Hybrid(wrapper = true)
        }
    )

    override val permissionsController = PermissionsController(parentComponent = this)

    override val experimentsManager = ExperimentsManager(parentComponent = this)

    override val apiFeaturesManager = ApiFeaturesManager(parentComponent = this)

    override val sandboxBrowserController = SandboxBrowserController(parentComponent = this)

    /**
     * Receives every delegate through injectInternals and carries out the WebView work, so most
     * methods below simply forward to it.
     */
    internal var commonSdkController = CommonSDKController(parentComponent = this)

    /**
     * Used only by isUrlBlacklisted, which passes the pattern list explicitly instead of relying
     * on the default argument of matchesBlacklist.
     */
    private val blacklistUrlsController = BlacklistUrlsController(parentComponent = this)

    /**
     * Built from the constructor argument rather than the fullscreenEventCallback field, so it
     * gets the callback whatever its concrete type.
     */
    private var merchantMovingFullscreenDelegate = MerchantMovingFullscreenDelegate(fullscreenEventCallback = fullscreenEventCallback)

    private var separateFullscreenDelegate = SeparateFullscreenDelegate()

    private var externalAppDelegate = ExternalAppDelegate()

    private var handshakeDelegate = HandshakeDelegate()

    private var internalBrowserDelegate = InternalBrowserDelegate()

    private var sandboxInternalBrowserDelegate = SandboxInternalBrowserDelegate()

    private var externalBrowserDelegate = ExternalBrowserDelegate()

    private var persistenceDelegate = PersistenceDelegate()

    private var focusScrollingDelegate = FocusScrollingDelegate()

    private var loggingDelegate = LoggingDelegate()

    private var experimentsDelegate = ExperimentsDelegate()

    private var apiFeaturesDelegate = ApiFeaturesDelegate()

    /**
     * Both merchant delegates take the raw constructor argument, so they share the same callback
     * even when the eventCallback field below stays null.
     */
    private var merchantEventDelegate = MerchantEventDelegate(eventCallback = eventCallback)

    private var merchantMessageDelegate = MerchantMessageDelegate(eventCallback = eventCallback)

    private var componentStatusDelegate = ComponentStatusDelegate()

    private var httpRequestDelegate = HttpRequestDelegate()

    /**
     * Stays null unless init sees a HybridSDKCallbackEventCallbackWrapper, which is what the
     * deprecated constructor passes.
     */
    private var eventCallback: KlarnaEventCallback? = null

    /**
     * Set in init only for a HybridSDKCallbackFullscreenEventCallbackWrapper, otherwise null.
     */
    private var fullscreenEventCallback: KlarnaFullscreenEventCallback? = null

    /**
     * isUrlBlacklisted evaluates the provided URL against the list of URL patterns that are blacklisted.
     * Returns true when the URL matches one of the patterns.
     */
    fun isUrlBlacklisted(url: String): Boolean {
        val blacklistUrls = configManager.getAsset()?.configuration?.featureToggles?.blacklistUrls
        return blacklistUrlsController.matchesBlacklist(url, blacklistUrls)
    }

    companion object {
        /**
         * Computed on every read by asking CommonSDKController, so no instance is needed.
         */
        val sdkVersion: String get() = CommonSDKController.getSdkVersion()
    }

    init {
        // Init assets
        runCatching {
            // A missing application context is turned into an exception that runCatching logs
            // along with any failure inside initializeAssets, so construction continues without
            // loaded assets instead of failing.
            KlarnaMobileSDKCommon.application?.applicationContext?.let {
                assetsController.initializeAssets()
            } ?: throw NullPointerException("Failed to retrieve application context")
        }.onFailure { throwable ->
            logInfo(message = "Failed to initialize assets, error: ${throwable.message}")
        }

        // Callback handling
        if (eventCallback is HybridSDKCallbackEventCallbackWrapper) {
            this.eventCallback = eventCallback
        }

        // Reported for any non-null callback, whatever its type. With the deprecated constructor
        // both wrappers are non-null, so this event and the fullscreen one below are both sent.
        eventCallback?.let {
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_SET)
                    .withPayload(MerchantCallbackInstancePayload.create(KlarnaEventCallback::class.java))
            )
        }

        if (fullscreenEventCallback is HybridSDKCallbackFullscreenEventCallbackWrapper) {
            this.fullscreenEventCallback = fullscreenEventCallback
        }

        fullscreenEventCallback?.let {
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_SET)
                    .withPayload(MerchantCallbackInstancePayload.create(KlarnaFullscreenEventCallback::class.java))
            )
        }

        // Init common SDK
        injectInternals()
    }

    /**
     * This constructor is deprecated.
     * Please use the primary constructor which splits the callback for events and fullscreen.
     */
    @Deprecated("Replaced with primary constructor to utilize separate callback for events and fullscreen states")
    constructor(klarnaComponent: KlarnaComponent, hybridSDKCallback: KlarnaHybridSDKCallback) : this(
        klarnaComponent = klarnaComponent,
        eventCallback = HybridSDKCallbackEventCallbackWrapper(
            callback = hybridSDKCallback
        ),
        fullscreenEventCallback = HybridSDKCallbackFullscreenEventCallbackWrapper(
            callback = hybridSDKCallback
        )
    ) {
        // This body runs after the primary constructor's init has finished. By now the delegates
        // are registered and both wrapper callbacks have been reported, so this adds a third
        // MERCHANT_CALLBACK_SET event naming KlarnaHybridSDKCallback.
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_SET)
                .withPayload(MerchantCallbackInstancePayload.create(KlarnaHybridSDKCallback::class.java))
        )
    }

    /**
     * Called once from init, after every delegate property above has been created. It registers
     * sixteen delegates on commonSdkController in a fixed order, starting with
     * merchantMovingFullscreenDelegate and ending with httpRequestDelegate.
     */
    private fun injectInternals() {
        // Register delegates
        commonSdkController.addDelegate(merchantMovingFullscreenDelegate)
        commonSdkController.addDelegate(separateFullscreenDelegate)
        commonSdkController.addDelegate(handshakeDelegate)
        commonSdkController.addDelegate(internalBrowserDelegate)
        commonSdkController.addDelegate(sandboxInternalBrowserDelegate)
        commonSdkController.addDelegate(externalAppDelegate)
        commonSdkController.addDelegate(persistenceDelegate)
        commonSdkController.addDelegate(externalBrowserDelegate)
        commonSdkController.addDelegate(focusScrollingDelegate)
        commonSdkController.addDelegate(loggingDelegate)
        commonSdkController.addDelegate(experimentsDelegate)
        commonSdkController.addDelegate(apiFeaturesDelegate)
        commonSdkController.addDelegate(merchantEventDelegate)
        commonSdkController.addDelegate(merchantMessageDelegate)
        commonSdkController.addDelegate(componentStatusDelegate)
        commonSdkController.addDelegate(httpRequestDelegate)
    }

    /**
     * Attach and Release web view are described in their respective class documentation for CommonSDKController.
     */
    internal fun attachWebView(webView: WebView) {
        // The view is attached before initialize is called, and every call to attachWebView
        // triggers initialize again.
        commonSdkController.attachWebView(webView)
        commonSdkController.initialize()
    }

    internal fun checkReturnUrl(returnURL: String): Throwable? {
        // Passes the return URL straight to processReturnURL and returns whatever Throwable, or
        // null, it yields.
        return commonSdkController.processReturnURL(returnURL)
    }

    internal fun sendProductEvent(event: KlarnaProductEvent) {
        // Product events go through the merchant message delegate, which is told to target
        // commonSdkController.
        merchantMessageDelegate.sendEvent(event = event, target = commonSdkController)
    }

    internal fun addEventListener(listener: KlarnaEventListener) {
        // The listener is registered first, then a MERCHANT_CALLBACK_SET event naming
        // KlarnaEventListener is sent for every call, including repeated ones.
        merchantEventDelegate.addEventListener(listener = listener)
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_SET)
                .withPayload(MerchantCallbackInstancePayload.create(KlarnaEventListener::class.java))
        )
    }

    internal fun removeEventListener(listener: KlarnaEventListener) {
        // A MERCHANT_CALLBACK_REMOVED event is sent on every call, whether or not the listener was
        // registered.
        merchantEventDelegate.removeEventListener(listener = listener)
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_REMOVED)
                .withPayload(MerchantCallbackInstancePayload.create(KlarnaEventListener::class.java))
        )
    }

    internal fun releaseWebView(webView: WebView) {
        // Only forwards to commonSdkController; this class keeps no WebView reference of its own.
        commonSdkController.releaseWebView(webView)
    }

    internal fun dispose() {
        // Cleanup is delegated entirely to commonSdkController. The services and delegates held
        // here are not cleared.
        commonSdkController.cleanup()
    }
}
