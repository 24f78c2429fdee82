/*
 * Builds the root component for on-site messaging placements: it holds the network, analytics,
 * config, asset and browser helpers, and hands itself to each of them as their RootComponent. The
 * caller sets clientParams and hostActivity first, then calls render, which checks a feature
 * toggle and the params, fetches a PlacementConfig on the IO dispatcher and reports the result
 * through callbacks on the main dispatcher. The placementConfig field keeps the last fetched
 * config between calls. openUrl uses the same hostActivity and clientParams to open an internal
 * browser session and records analytics for each outcome.
 */
package com.selviren.mobile.sdk.core.osm

import android.app.Activity
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.osm.KlarnaOSMError
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.osm.OSMPayload
import com.selviren.mobile.sdk.core.di.Dispatchers
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.OSMAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.osm.OSMConfigManager
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfig
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.log.logWarning
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.natives.version.SDKVersionController
import com.selviren.mobile.sdk.core.ui.dialog.internalbrowser.InternalBrowserUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.WebViewUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class OSMViewModel(klarnaComponent: KlarnaComponent) : CoroutineScope, RootComponent {

    /**
     * The property is nullable even though the constructor takes a non-null component, because it
     * is read through WeakReferenceDelegate rather than stored directly.
     */
    override val klarnaComponent: KlarnaComponent? by WeakReferenceDelegate(klarnaComponent)

    override var networkManager: NetworkManager = NetworkManager(this)
    override var analyticsManager: AnalyticsManager = AnalyticsManager(this, AnalyticLogger.create(this))
    override val configManager: ConfigManager = ConfigManager.createConfigManager(this)
    override val assetsController: OSMAssetsController = OSMAssetsController(this)
    /**
     * Experiments and API features are null for this integration, so any code that reaches them
     * through RootComponent must handle null.
     */
    override val experimentsManager: ExperimentsManager? = null
    override val apiFeaturesManager: ApiFeaturesManager? = null
    override val debugManager: DebugManager = DebugManager(this)
    override val optionsController: OptionsController = OptionsController(Integration.OSM)
    override val permissionsController: PermissionsController = PermissionsController(this)
    override val sandboxBrowserController: SandboxBrowserController = SandboxBrowserController(this)

    val osmConfigManager = OSMConfigManager(this)

    private val sdkVersionController: SDKVersionController = SDKVersionController(this)

    var placementKey: String? = null
    var placementConfig: PlacementConfig? = null

    /**
     * All coroutines launched from this scope, including the nested launches in render, run as
     * children of this one Job and start on the main dispatcher unless a dispatcher is passed.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.main() + job

    /**
     * Only the locale and the environment, region and theme defaults are filled in here. render
     * fails validation until the caller assigns params that carry a client ID and a placement key.
     */
    var clientParams: OSMClientParams = OSMClientParams(
        null,
        null,
        "en-US",
        null,
        OSMDefaultValues.defaultEnvironment,
        OSMDefaultValues.defaultRegion,
        OSMDefaultValues.defaultTheme
    )

    var hostActivity: Activity? by WeakReferenceDelegate()

    init {
        /**
         * The Application context is checked and the assets are initialized.
         */
        try {
            // The missing application context is turned into an exception so that asset
            // initialization is skipped and the failure goes to the catch below.
            KlarnaMobileSDKCommon.application?.applicationContext
                ?: throw NullPointerException("Failed to retrieve application context")

            assetsController.initializeAssets()
        } catch (e: Throwable) {
            // Errors are logged and not rethrown, so construction succeeds without assets, and the
            // version check below still runs.
            logError("Failed to initialize assets, error: ${e.message}")
        }

        sdkVersionController.checkVersion()
    }

    /**
     * The checks run in a fixed order and only the first failure is returned. For example, if both
     * the client ID and the host activity are missing, only KlarnaOSMErrorMissingClientId comes
     * back. Every error here is non-fatal, and a null environment only logs a warning.
     */
    private fun validateParams(): KlarnaOSMError? {
        return when {
            clientParams.clientId == null -> {
                KlarnaOSMError(
                    name = "KlarnaOSMErrorMissingClientId",
                    message = "Client ID was not set",
                    isFatal = false,
                    sessionId = analyticsManager.sessionId
                )
            }

            clientParams.placementKey == null -> {
                KlarnaOSMError(
                    name = "KlarnaOSMErrorMissingPlacementKey",
                    message = "Placement Key was not set",
                    isFatal = false,
                    sessionId = analyticsManager.sessionId
                )
            }

            hostActivity == null -> {
                KlarnaOSMError(
                    name = "KlarnaOSMErrorMissingHost",
                    message = "Host Activity was not set",
                    isFatal = false,
                    sessionId = analyticsManager.sessionId
                )
            }

            clientParams.region == null -> {
                KlarnaOSMError(
                    name = "KlarnaOSMErrorMissingRegion",
                    message = "Region was not set",
                    isFatal = false,
                    sessionId = analyticsManager.sessionId
                )
            }

            // This case is reached only when every required value is present. It returns null, so
            // render goes on to the fetch.
            clientParams.environment == null -> {
                logWarning("You have not set the environment parameter for KlarnaOSMView. Using default value... ${KlarnaEnvironment.default.name}")
                null
            }

            else -> {
                /**
                 * No issues were found, continuing...
                 */
                null
            }
        }
    }

    /**
     * Nothing happens for the user when the host activity is gone. That case and every failure are
     * reported only through analytics, and no error reaches the caller.
     */
    fun openUrl(url: String) {
        hostActivity?.let { hostActivity ->
            if (!WebViewUtil.isAvailable()) {
                val errorMessage =
                    "OSM tried to open a url but failed. Error: WebView not available on the device."
                logError(errorMessage)
                sendAnalyticsEvent(createErrorEvent(name = "webViewNotAvailable", message = errorMessage))
                // Because let is inline, this return leaves openUrl itself, so the fallback branch
                // below does not run as well.
                return
            }

            try {
                InternalBrowserUtil.startSession(hostActivity, this, url, null, true)

                sendAnalyticsEvent(
                    createAnalyticsEvent(Analytics.Event.OSM_OPEN_URL_SUCCESS)
                        .withPayload(
                            OSMPayload.create(
                                osmClientParams = clientParams,
                                browserUrl = url
                            )
                        )
                )
            } catch (e: Throwable) {
                // Failures in starting the session are caught here, so exceptions from the browser
                // never reach the caller of openUrl.
                sendAnalyticsEvent(
                    createErrorEvent(
                        "osmFailedToOpenUrl",
                        "OSM tried to open a url but failed. Error: ${e.message}"
                    )
                )
            }
        } ?: run {
            val errorMessage = "OSM tried to open a url but the host activity was null."
            sendAnalyticsEvent(createErrorEvent(name = "osmFailedToOpenUrl", message = errorMessage))
        }
    }

    /**
     * Exactly one of the callbacks is expected per call. The two early exits call failCallback
     * synchronously, and the fetch path calls back later on the main dispatcher.
     */
    fun render(
        failCallback: (KlarnaMobileSDKError) -> Unit,
        successCallback: (PlacementConfig) -> Unit
    ) {
        // The previous config is cleared first, so a disabled, invalid or failed render does not
        // leave an old config readable.
        placementConfig = null

        val configAsset = configManager.getAsset()
        // A missing asset, configuration or toggle all count as enabled. Only an explicit false
        // disables rendering.
        val isOSMEnabled = configAsset?.configuration?.featureToggles?.osm?.enabled ?: true

        if (!isOSMEnabled) {
            // This is the only error in render that is marked fatal. Validation and fetch errors
            // are non-fatal.
            val klarnaError = KlarnaOSMError(
                name = "KlarnaOSMErrorDisabled",
                message = "Klarna OSM rendering is disabled.",
                isFatal = true,
                sessionId = analyticsManager.sessionId
            )
            failCallback(klarnaError)

            sendAnalyticsEvent(
                createAnalyticsEvent(
                    event = Analytics.Event.OSM_RENDER_DISABLED
                ).withPayload(OSMPayload.create(clientParams))
            )

            return
        }

        // Validation runs only after the feature toggle passes, so a disabled SDK reports
        // KlarnaOSMErrorDisabled even when the params are also invalid.
        validateParams()?.let { validationError ->
            failCallback(validationError)
            sendAnalyticsEvent(createErrorEvent(name = "osmInvalidClientParams", message = validationError.message))
            return
        }

        // The fetch runs on the IO dispatcher, and each result hops back to the main dispatcher
        // before it touches state or calls the caller's callbacks.
        launch(Dispatchers.io()) {
            osmConfigManager.fetchPlacementConfig(
                osmClientParams = clientParams,
                onSuccess = { placementConfig: PlacementConfig? ->
                    launch(Dispatchers.main()) {
                        // The fetched config is stored even when its content is null, so
                        // placementConfig can hold a config that was reported as invalid.
                        this@OSMViewModel.placementConfig = placementConfig

                        // A config with null content, or a null config, falls through to the
                        // invalid-placement error below instead of success.
                        if (placementConfig?.content != null) {
                            successCallback(placementConfig)
                            sendAnalyticsEvent(
                                createAnalyticsEvent(event = Analytics.Event.OSM_RENDER_SUCCESS)
                                    .withPayload(OSMPayload.create(clientParams))
                            )
                            // This return ends only the inner coroutine, which skips the error
                            // reporting below.
                            return@launch
                        }

                        val placementError = KlarnaOSMError(
                            name = "KlarnaOSMErrorInvalidPlacementConfig",
                            message = "Placement config is invalid.",
                            isFatal = false,
                            sessionId = analyticsManager.sessionId
                        )
                        failCallback(placementError)
                        sendAnalyticsEvent(
                            createErrorEvent(
                                name = "osmFetchedInvalidPlacement",
                                message = "Placement config is invalid."
                            )
                        )
                    }
                },
                onError = {
                    launch(Dispatchers.main()) {
                        // Errors from the fetch are passed to the caller unchanged, and their
                        // message is reused for the analytics event.
                        failCallback(it)
                        sendAnalyticsEvent(
                            createErrorEvent(
                                name = "osmFailedToFetchPlacement",
                                message = it.message
                            )
                        )
                    }
                }
            )
        }
    }

}
