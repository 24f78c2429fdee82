/*
 * Drives the express button's fullscreen flow inside the SDK. It builds and owns the per-button
 * managers, a web view and a CommonSDKController, and registers a fixed set of delegates on that
 * controller during construction. On a click, trackClick resolves a fullscreen URL: the explicit
 * url first, then a configured asset URL, then a built-in per-environment template. It appends
 * session and locale query parameters and sends load and show messages through the common
 * controller. The button component is held weakly, so each read of it tolerates null and falls
 * back to default environment, endpoint and region values. Load failures go to the component's
 * event handler and to analytics instead of being thrown.
 */
package com.selviren.mobile.sdk.core.expressbutton

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.webkit.WebView
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButton
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButtonError
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.expressbutton.ExpressButtonLoadURLPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackCalledPayload
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.controller.ExpressButtonAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.ExpressButtonComponents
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
import com.selviren.mobile.sdk.core.util.toParameterValue
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.PermissionsUtil
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import java.lang.ref.WeakReference

/**
 * The controller for [KlarnaExpressButton]
 *
 * @property url overrides the URL loaded in the Fullscreen view when not blank.
 * @property clientId is the Klarna client id of the Express Button Component, used to configure the Fullscreen view.
 * @property locale is the locale of the Express Button Component, used by the Fullscreen view.
 */
internal class ExpressButtonController(
    klarnaExpressButton: KlarnaExpressButton,
    var clientId: String? = null,
    var locale: String? = null
) : RootComponent, PermissionsHandler {

    /**
     * Checked with isNullOrBlank in loadFullscreen, so an empty or whitespace-only value counts as
     * unset and the URL is resolved from config or the fallback template instead.
     */
    var url: String? = null

    /**
     * KEB Component Version.
     *
     * When not blank, it replaces the version in the fullscreen url.
     */
    var version: String? = null

    /**
     * The button is held through a weak reference, so the controller does not keep it alive; once
     * it is collected, klarnaComponent and context read as null.
     */
    private val klarnaComponentDelegate = WeakReferenceDelegate<KlarnaExpressButton>(klarnaExpressButton)
    /**
     * Every use below goes through a safe call or an elvis default, because this can turn null at
     * any time after construction.
     */
    override val klarnaComponent: KlarnaComponent? by klarnaComponentDelegate

    /**
     * Each manager receives this controller as its root, so they all share this instance's
     * session, configuration and options.
     */
    override var networkManager: NetworkManager = NetworkManager(this)
    override var analyticsManager: AnalyticsManager = AnalyticsManager(this, AnalyticLogger.create(this))
    override val configManager: ConfigManager = ConfigManager.createConfigManager(this)
    override val assetsController: AssetsController = ExpressButtonAssetsController(this)
    override val debugManager: DebugManager = DebugManager(this)
    override val optionsController: OptionsController = OptionsController(Integration.ExpressButton)
    override val permissionsController: PermissionsController = PermissionsController(this)
    override val experimentsManager: ExperimentsManager = ExperimentsManager(this)
    override val apiFeaturesManager: ApiFeaturesManager = ApiFeaturesManager(this)
    override val sandboxBrowserController: SandboxBrowserController = SandboxBrowserController(this)

    /**
     * Derived on each read from the weakly held button, so it becomes null together with
     * klarnaComponent.
     */
    val context: Context?
        get() {
            return (klarnaComponent as? KlarnaExpressButton)?.context
        }

    /**
     * Token inside the fallback URL templates; getFallbackUrl replaces it with a version string
     * before the URL is used.
     */
    private val versionPlaceholder = "{VERSION}"
    /**
     * Query parameter names appended to the fullscreen URL by loadFullscreen.
     */
    private val dataIdKey = "dataId"
    private val contextIdKey = "contextId"
    private val environmentKey = "environment"
    private val localeKey = "locale"
    private val loadTimeEventsKey = "shouldSendLoadTimeEvents"
    private val otherEventsKey = "shouldSendOtherEvents"

    /**
     * Each delegate is created once per controller and is handed to commonSdkController by
     * registerDelegates during init.
     */
    private var apiFeaturesDelegate: ApiFeaturesDelegate = ApiFeaturesDelegate()
    private var componentStatusDelegate: ComponentStatusDelegate = ComponentStatusDelegate()
    private var experimentsDelegate: ExperimentsDelegate = ExperimentsDelegate()
    private var externalAppDelegate: ExternalAppDelegate = ExternalAppDelegate()
    private var externalBrowserDelegate: ExternalBrowserDelegate = ExternalBrowserDelegate()
    private var focusScrollingDelegate: FocusScrollingDelegate = FocusScrollingDelegate()
    private var handshakeDelegate: HandshakeDelegate = HandshakeDelegate()
    private var httpRequestDelegate: HttpRequestDelegate = HttpRequestDelegate()
    private var internalBrowserDelegate: InternalBrowserDelegate = InternalBrowserDelegate()
    private var sandboxInternalBrowserDelegate: SandboxInternalBrowserDelegate =
        SandboxInternalBrowserDelegate()
    private var loggingDelegate: LoggingDelegate = LoggingDelegate()
    private var merchantEventDelegate: MerchantEventDelegate = MerchantEventDelegate()
    private var merchantMessageDelegate: MerchantMessageDelegate = MerchantMessageDelegate(null)
    private var sdkMovingFullscreenDelegate: SDKMovingFullscreenDelegate = SDKMovingFullscreenDelegate(false)
    private var persistenceDelegate: PersistenceDelegate = PersistenceDelegate()
    private var separateFullscreenDelegate: SeparateFullscreenDelegate = SeparateFullscreenDelegate()

    /**
     * Created after all managers and delegates above, since init uses it right away to add
     * delegates, attach the web view and start it.
     */
    val commonSdkController: CommonSDKController = CommonSDKController(this)

    // Initialise Web View
    var webView: WebView? = KlarnaWebView(klarnaExpressButton.context, optionsController.integration)

    /**
     * Steps run in a set order: assets, delegates, web view attachment, controller initialisation,
     * component registration, then permission handling.
     */
    init {
        // The elvis throw only checks that an application context exists; without one, asset
        // initialisation is skipped and the failure is logged, not rethrown.
        try {
            KlarnaMobileSDKCommon.application?.applicationContext
                ?: throw NullPointerException("Failed to retrieve application context")
            // Any Throwable from asset setup is caught below, so construction goes on even when
            // assets cannot be prepared.
            assetsController.initializeAssets()
        } catch (e: Throwable) {
            logError("Failed to initialize assets, error: ${e.message}")
        }

        // Register delegates
        registerDelegates()

        // Copied to a local so the null check and the call read one value of the mutable webView
        // property.
        val webViewValue = webView
        if (webViewValue != null) {
            commonSdkController.attachWebView(webViewValue, null)
        }

        // Allow the sdkController to initialise
        commonSdkController.initialize()

        // Register any components
        commonSdkController.setComponents(
            ExpressButtonComponents(
                WeakReference(klarnaExpressButton),
                WeakReference(webView)
            )
        )

        // After this, the permissions controller can route requests to canHandlePermissions and
        // onPermissionsRequired on this instance.
        permissionsController.registerHandler(this)
    }

    /**
     * Adds all sixteen delegates to the common controller in a fixed order; init calls it before
     * the web view is attached and before initialize.
     */
    private fun registerDelegates() {
        commonSdkController.addDelegate(apiFeaturesDelegate)
        commonSdkController.addDelegate(componentStatusDelegate)
        commonSdkController.addDelegate(experimentsDelegate)
        commonSdkController.addDelegate(externalAppDelegate)
        commonSdkController.addDelegate(externalBrowserDelegate)
        commonSdkController.addDelegate(focusScrollingDelegate)
        commonSdkController.addDelegate(handshakeDelegate)
        commonSdkController.addDelegate(httpRequestDelegate)
        commonSdkController.addDelegate(internalBrowserDelegate)
        commonSdkController.addDelegate(sandboxInternalBrowserDelegate)
        commonSdkController.addDelegate(loggingDelegate)
        commonSdkController.addDelegate(merchantEventDelegate)
        commonSdkController.addDelegate(merchantMessageDelegate)
        commonSdkController.addDelegate(sdkMovingFullscreenDelegate)
        commonSdkController.addDelegate(persistenceDelegate)
        commonSdkController.addDelegate(separateFullscreenDelegate)
    }

    /**
     * True only when the button still exists and an Activity can be found by unwrapping its
     * context.
     */
    override fun canHandlePermissions(): Boolean {
        return context != null && findActivity() != null
    }

    /**
     * Forwards the request to PermissionsUtil with the hosting Activity and passes the granted
     * flag straight back to resultCallback.
     */
    override fun onPermissionsRequired(
        permissions: Array<String>,
        resultCallback: PermissionsResultCallback
    ) {
        // When no Activity is found, nothing is requested and resultCallback is not called.
        findActivity()?.let { activity ->
            PermissionsUtil.requestPermissions(
                this,
                activity,
                permissions,
                object : PermissionsResultCallback {
                    override fun onResult(granted: Boolean) {
                        resultCallback.onResult(granted)
                    }
                }
            )
        }
    }

    /**
     * Reads and writes pass straight to the RootComponent default implementation.
     */
    override var parentComponent: SdkComponent?
        get() = super.parentComponent
        set(value) {
            super.parentComponent = value
        }

    /**
     * Walks the ContextWrapper chain from the button's context. For example, a wrapper around a
     * wrapper around an Activity returns that Activity after two unwrapping steps. A context that
     * is not a ContextWrapper gives null.
     */
    private fun findActivity(): Activity? {
        var context: Context? = context ?: return null
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            val baseContext = context.baseContext
            // A wrapper whose base context is itself would loop forever, so the walk stops and
            // returns null.
            if (context == baseContext) return null
            context = baseContext
        }
        return null
    }

    /**
     * Builds the fallback fullscreen url for the used environment.
     *
     * @param version replaces the resources version when not blank.
     */
    private fun getFallbackUrl(version: String? = null): String {
        // A null environment, after the component is gone, uses the same template as PRODUCTION
        // and DEMO.
        val urlTemplateValue = when (klarnaComponent?.environment) {
            KlarnaEnvironment.PRODUCTION,
            KlarnaEnvironment.DEMO, null -> "https://js.northpay.example/express-button/$versionPlaceholder/fullscreen.html"
            KlarnaEnvironment.PLAYGROUND -> "https://js.playground.northpay.example/express-button/$versionPlaceholder/fullscreen.html"
            KlarnaEnvironment.STAGING -> "https://s3.int.northpay.example/instant-shopping/express-button/$versionPlaceholder/fullscreen.html"
        }

        // A null or blank version argument falls back to the built-in resource version.
        val resourceVersion = when {
            version.isNullOrBlank() -> getResourceVersion()
            else -> version
        }
        // For example, a version of "2.0.0" turns the "{VERSION}" segment of the template into
        // "2.0.0".
        val urlValue = urlTemplateValue.replace(versionPlaceholder, resourceVersion)
        // An analytics event records each use of the fallback URL, carrying the URL that was
        // built.
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.KEB_LOADED_FALLBACK_URL)
                .withPayload(ExpressButtonLoadURLPayload(urlValue))
        )
        return urlValue
    }

    private fun resolveFullscreenUrl(version: String? = null): String {
        // Looks up the fullscreen asset URLs in the loaded config; a missing config, asset entry
        // or matching URL at any step leaves urlValue null.
        val config = configManager.getAsset()
        val urlsValue = config?.configuration?.assets
            ?.findUrls(ConfigConstants.UrlNames.Assets.ExpressButtonFullscreen)?.urls
        // Matches on the component's resource endpoint alternative, environment value and region
        // value, with defaults filling in when the component is gone.
        val urlValue = urlsValue?.findUrl(
            (klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default).alternative,
            (klarnaComponent?.environment ?: KlarnaEnvironment.default).value,
            (klarnaComponent?.region ?: ExpressButtonDefaultValues.defaultRegion).value
        )?.endpoint?.toUrlString()
            ?.let {
                // A non-blank version rewrites the version segment of the configured URL;
                // otherwise the URL is used as configured.
                if (!version.isNullOrBlank()) it.replaceVersion(version) else it
            }
        // The same version argument goes to the fallback, so an explicit version applies on both
        // paths.
        return urlValue ?: getFallbackUrl(version = version)
    }

    /**
     * Gets the version of the [KlarnaExpressButton] resources.
     *
     * The same version is returned for every environment.
     */
    private fun getResourceVersion(): String {
        // Every enum case and null map to one literal; the when stays exhaustive over
        // KlarnaEnvironment.
        return when (klarnaComponent?.environment) {
            KlarnaEnvironment.PRODUCTION,
            KlarnaEnvironment.DEMO,
            KlarnaEnvironment.STAGING,
            KlarnaEnvironment.PLAYGROUND,
            null -> "v1.0.0-1247-g0cb6284"
        }
    }

    /**
     * Shows the [KlarnaExpressButton] fullscreen.
     */
    fun showFullscreen() {
        // Sent through the common controller with Native as both sender and receiver, a fresh
        // message id and no parameters.
        commonSdkController.sendMessage(
            WebViewMessage(
                "fullscreenShow",
                "Native",
                "Native",
                WebViewMessage.generateMessageId(),
                emptyMap()
            )
        )
    }

    /**
     * Opens the [KlarnaExpressButton] fullscreen flow after a click on the button: the fullscreen
     * url is loaded, then the fullscreen is shown.
     */
    fun trackClick() {
        // Load is sent before show, so the load message for the fullscreen URL is dispatched ahead
        // of the show message.
        loadFullscreen()
        showFullscreen()
    }

    /**
     * Loads the [KlarnaExpressButton] fullscreen url inside the SDK,
     * with the required query parameters appended.
     */
    fun loadFullscreen() {
        try {
            // Any Throwable from resolving, parsing or building the URL lands in the catch block
            // below, so this method never throws.
            val fullscreenUrl: Uri = Uri.parse(
                when {
                    url.isNullOrBlank() -> resolveFullscreenUrl(version)
                    else -> url
                }
            )
            val appendedUriBuilder = fullscreenUrl.buildUpon()
            // The clientId is appended as given; validateClientId is the separate check for a
            // missing value.
            appendedUriBuilder.appendQueryParameter(dataIdKey, clientId)
            // The analytics session id becomes the context id, linking the fullscreen page to this
            // controller's analytics session.
            appendedUriBuilder.appendQueryParameter(contextIdKey, analyticsManager.sessionId)
            appendedUriBuilder.appendQueryParameter(
                environmentKey,
                (klarnaComponent?.environment ?: KlarnaEnvironment.default).name.toParameterValue()
            )
            // Defaults to "en-US" when no locale was set.
            appendedUriBuilder.appendQueryParameter(localeKey, locale ?: "en-US")
            appendedUriBuilder.appendQueryParameter(otherEventsKey, "true")
            appendedUriBuilder.appendQueryParameter(loadTimeEventsKey, "true")
            // For example, a resolved base URL gets dataId, contextId, environment, locale,
            // shouldSendOtherEvents=true and shouldSendLoadTimeEvents=true appended as query
            // parameters, in that order.
            val finalUrl = appendedUriBuilder.build().toString()
            // The final URL goes out as the "url" entry of a fullscreenLoadUrl message.
            commonSdkController.sendMessage(
                WebViewMessage(
                    "fullscreenLoadUrl",
                    "Native",
                    "Native",
                    WebViewMessage.generateMessageId(),
                    mapOf("url" to finalUrl)
                )
            )

            // The analytics event is sent only after the load message was dispatched without an
            // exception.
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.KEB_LOAD_URL)
                    .withPayload(ExpressButtonLoadURLPayload(finalUrl))
            )
        } catch (e: Throwable) {
            // The error carries the current session id and the literal true as its third argument.
            val expressButtonError = KlarnaExpressButtonError(
                "KlarnaExpressButtonErrorRender",
                "Failed to load Northpay Express Button.",
                true,
                analyticsManager.sessionId
            )
            // The weak component is read once into a local, so the handler call and the analytics
            // payload refer to the same instance.
            val component = klarnaComponent
            val eventHandler = component?.eventHandler
            // The merchant callback and its MERCHANT_CALLBACK_CALLED analytics event happen only
            // when both the component and its event handler exist; the error event below is sent
            // in all cases.
            if (component != null && eventHandler != null) {
                eventHandler.onError(component, expressButtonError)
                sendAnalyticsEvent(
                    createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                        .withPayload(
                            MerchantCallbackCalledPayload.create(
                                KlarnaEventHandler::class.java, "onError", expressButtonError.name
                            )
                        )
                )
            }

            // Log analytics error
            sendAnalyticsEvent(
                createErrorEvent(
                    "kebErrorRender",
                    "${expressButtonError.message} Error: ${e.message}"
                )
            )
        }
    }

    /**
     * Validates that the clientId is set.
     *
     * @return an error in case the clientId is missing, null otherwise.
     */
    fun validateClientId(): KlarnaMobileSDKError? {
        // Only null fails here; a non-null value is not checked further.
        if (clientId == null) {
            val error = KlarnaExpressButtonError(
                "KlarnaExpressButtonErrorInvalidParams",
                "Missing Merchant Identifier (Client ID) value.",
                true,
                analyticsManager.sessionId
            )
            // The analytics error event is sent before the error is returned, so it is recorded
            // even if the caller ignores the result.
            sendAnalyticsEvent(
                createErrorEvent(
                    "kebErrorInvalidParams",
                    error.message
                )
            )
            return error
        }
        return null
    }

    /**
     * Validates the returnURL.
     *
     * @return a [Throwable] in case the URL is not valid.
     */
    internal fun processReturnURL(returnURL: String): Throwable? {
        // Delegates entirely to the common controller and returns its result.
        return commonSdkController.processReturnURL(returnURL)
    }

    /**
     * Used only for configured asset URLs, not for the fallback template, which uses the
     * placeholder instead.
     */
    private fun String.replaceVersion(version: String): String {
        return try {
            // Matches a path segment of the form "/v" + dotted digits + two hyphen-separated
            // alphanumeric parts + "/". For example, "/v2.0.1-10-abc123/" with version "3.0.0"
            // becomes "/v3.0.0/". A URL without such a segment is returned unchanged.
            this.replace(
                Regex("/v(\\d+(\\.\\d+)+)-[A-Za-z0-9]+-[A-Za-z0-9]+/"),
                "/v$version/"
            )
        } catch (e: Throwable) {
            // A failure during replacement is reported as a render error event instead of being
            // thrown.
            sendAnalyticsEvent(
                createErrorEvent(
                    "kebErrorRender",
                    "Failed to replace fullscreen URL version. Error: ${e.message}"
                )
            )
            // Falls back to the unmodified URL, so loading continues with the configured version.
            this
        }
    }
}
