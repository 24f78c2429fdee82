/*
 * Fetches an OSM placement configuration over HTTP and reports it through the onSuccess and
 * onError callbacks. fetchPlacementConfig first resolves an endpoint. An override URL from the
 * config asset wins; otherwise a hardcoded per-environment template is used, with the region
 * substituted. When neither gives a URL, for example for DEMO, a built-in placeholder config is
 * returned with no request made. Otherwise it adds the query parameters, runs a GET and maps
 * responses other than 200 to KlarnaOSMError codes. After a success it logs analytics and fires
 * the impression URL on the IO dispatcher. Both requests share one lazily created OkHttp client.
 */
package com.selviren.mobile.sdk.core.io.osm

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.osm.KlarnaOSMError
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.osm.OSMPayload
import com.selviren.mobile.sdk.core.di.Dispatchers
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.common.NetworkErrorResponse
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfig
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigContent
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigNode
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigNodeName
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigNodeType
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.osm.OSMClientParams
import com.selviren.mobile.sdk.core.util.ParserUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.toHostLabel
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * OSM Config Manager to fetch the OSM configuration from the network
 */
internal class OSMConfigManager(parentComponent: SdkComponent?): SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    private val clientIdParam = "client_id"
    private val placementKeyParam = "placement_key"
    private val channelParam = "channel"
    private val localeParam = "locale"
    private val purchaseAmountParam = "purchase_amount"
    /**
     * This token is replaced in the hardcoded endpoint templates by the region's name after
     * toHostLabel.
     */
    private val regionPlaceholder = "{REGION}"

    /**
     * Prefers the networkManager client and otherwise gets one from NetworkManager for this
     * component. Being lazy, it is created at the first request and then reused for impression
     * calls.
     */
    private val okHttpClient: OkHttpClient by lazy {
        networkManager?.client() ?: NetworkManager.client(this)
    }

    suspend fun fetchPlacementConfig(
        osmClientParams: OSMClientParams,
        onSuccess: (PlacementConfig?) -> Unit,
        onError: (KlarnaOSMError) -> Unit
    ) {
        try {
            // A null endpoint returns the demo placeholder as a success without any network
            // request.
            val endpoint = resolveEndpoint(osmClientParams)
            if (endpoint == null) {
                onSuccess(createDemoPlacementConfig())
                return
            }

            // An endpoint string that cannot be parsed gives null here, which throws below, so the
            // catch reports it through onError.
            var url = endpoint.toHttpUrlOrNull()
                ?.newBuilder()
                ?.apply {
                    addQueryParameter(clientIdParam, osmClientParams.clientId)
                    addQueryParameter(placementKeyParam, osmClientParams.placementKey)
                    addQueryParameter(channelParam, "mobile")
                    addQueryParameter(localeParam, osmClientParams.locale)
                    // When there is no amount, purchase_amount is left out entirely rather than
                    // sent empty.
                    osmClientParams.purchaseAmount?.let { addQueryParameter(purchaseAmountParam, it.toString()) }
                }
                ?.build()

            if (url == null) {
                throw Exception("Failed to parse OSM url")
            }

            val fetchRequest = Request.Builder()
                .get()
                .url(url)
                .build()
            // This call is synchronous. Connection or I/O failures throw and end in the catch as
            // KlarnaOSMErrorNetworkError.
            val response = okHttpClient.newCall(fetchRequest).execute()
            // The body is read once and reused for both the error parsing and the success parsing.
            val body = response.body?.string()
            // Only status 200 counts as success. For example, 204 is successful for OkHttp but
            // still takes this error path.
            if (!response.isSuccessful || response.code != 200) {
                // An empty or missing error body gives KlarnaOSMErrorNoContent, with the HTTP
                // reason phrase as the message.
                if (body.isNullOrEmpty()) {
                    onError(KlarnaOSMError("KlarnaOSMErrorNoContent", response.message, false, analyticsManager?.sessionId))
                    return
                } else {
                    // If the body parses as NetworkErrorResponse, a placement error with its
                    // message is reported. If it does not parse, a generic network error is
                    // reported.
                    val networkErrorResponse =
                        ParserUtil.deserializeFromString<NetworkErrorResponse>(body)
                    if (networkErrorResponse != null) {
                        onError(KlarnaOSMError("KlarnaOSMErrorPlacementError", networkErrorResponse.errorMessage ?: "Unknown error", false, analyticsManager?.sessionId))
                        return
                    } else {
                        onError(KlarnaOSMError("KlarnaOSMErrorNetworkError", "Unknown error", false, analyticsManager?.sessionId))
                        return
                    }
                }
            }
            // A null result from the parser is still passed to onSuccess. In that case the
            // impression URL is null and no impression is sent.
            val placementConfig =
                ParserUtil.deserializeFromString<PlacementConfig>(body)

            // Respond to listener with fetched configuration data
            onSuccess(placementConfig)
            // Logs the URL of the request that produced the response, with the query parameters
            // included.
            sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.OSM_FETCH_PLACEMENT_SUCCESS).withPayload(OSMPayload.create(osmClientParams, endpoint = response.request.url.toString())))

            // Send GET call to impressionUrl
            val impressionUrl = placementConfig?.impressionUrl
            // This runs after onSuccess, so the caller already has the config. Impression failures
            // are only logged and never reach onError.
            sendImpression(impressionUrl)
        } catch (e: Throwable) {
            // Catches every throwable, including parse errors and the URL exception, and reports
            // all of them as KlarnaOSMErrorNetworkError.
            onError(KlarnaOSMError("KlarnaOSMErrorNetworkError", e.message ?: "Unknown error", false, analyticsManager?.sessionId))
        }
    }

    /**
     * The config asset is tried first. On a miss, an error event is logged that names the
     * environment and region, falling back to their defaults when unset, and then the hardcoded
     * templates are tried. A DEMO environment also logs this event.
     */
    private fun resolveEndpoint(osmClientParams: OSMClientParams): String? {
        var endpoint = getEndpointFromConfig(osmClientParams)
        if (endpoint == null) {
            val environment = osmClientParams.environment?.name ?: KlarnaEnvironment.default.name
            val region = osmClientParams.region?.value ?: KlarnaRegion.default.value
            sendAnalyticsEvent(
                createErrorEvent(
                    "osmFailedToFetchEndpointConfig",
                    "Failed to fetch OSM endpoint from config file using environment: $environment, region: $region",
                )
            )
            endpoint = buildEndpointUrl(osmClientParams)
        }
        return endpoint
    }

    /**
     * Sends a fire-and-forget GET to the impression URL. Its outcome is reported only as
     * analytics, never to the caller.
     */
    private suspend fun sendImpression(url: String?) {
        return withContext(Dispatchers.io()) {
            if (url != null) {
                // The try yields a message or null. A non-2xx code or a thrown exception each
                // becomes a message naming the URL, and a success becomes null.
                val error = try {
                    val fetchRequest = Request.Builder()
                        .get()
                        .url(url)
                        .build()
                    // The response is closed, so its connection goes back to the pool.
                    okHttpClient.newCall(fetchRequest).execute().use { response ->
                        if (!response.isSuccessful) {
                            "Failed to send impression to OSM endpoint: $url. Response Code: ${response.code}"
                        } else {
                            null
                        }
                    }
                } catch (e: Throwable) {
                    "Failed to send impression to OSM endpoint: $url. Error: ${e.message}"
                }
                // Only failures produce an event. A null URL skips the block entirely.
                if (error != null) {
                    sendAnalyticsEvent(createErrorEvent("osmFailedToSendImpression", error))
                }
            }
        }
    }

    /**
     * Only PRODUCTION and PLAYGROUND have templates. Any other environment, or null, gives null,
     * and then the replace is skipped. For a set region, its enum name is passed through
     * toHostLabel and put in place of the placeholder. With no region, KlarnaRegion.default is
     * used.
     */
    private fun buildEndpointUrl(osmClientParams: OSMClientParams): String? {
        return when (osmClientParams.environment) {
            KlarnaEnvironment.PRODUCTION -> {
                "https://osm-{REGION}.acmeservices.example/v3/messaging"
            }
            KlarnaEnvironment.PLAYGROUND -> {
                "https://osm-{REGION}.playground.acmeservices.example/v3/messaging"
            }

            else -> {
                null
            }
        }?.replace(regionPlaceholder, (osmClientParams.region ?: KlarnaRegion.default).name.toHostLabel())
    }

    /**
     * DEMO never uses the config asset. Otherwise the OSM placement URL list is searched for the
     * entry that matches the resource endpoint's alternative value, the environment value and the
     * region value. Missing settings fall back to their defaults.
     */
    private fun getEndpointFromConfig(osmClientParams: OSMClientParams): String? {
        return if (osmClientParams.environment != KlarnaEnvironment.DEMO) {
            val apis = configManager?.getAsset()?.configuration?.apis
            val urlConfiguration = apis?.findUrls(ConfigConstants.UrlNames.APIs.OSMPlacement)?.urls
            // If klarnaComponent has no resource endpoint, KlarnaResourceEndpoint.default decides
            // which entry is chosen.
            val resourceEndpoint = klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default
            val alternativeUrl = urlConfiguration
                ?.findUrl(resourceEndpoint.alternative, osmClientParams.environment?.value ?: KlarnaEnvironment.default.value, osmClientParams.region?.value ?: KlarnaRegion.default.value)
            alternativeUrl?.endpoint?.toUrlString()
        } else {
            null
        }?.also {
            // Runs only when a URL was found, and logs it as a successful endpoint override.
            sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.OSM_ENDPOINT_OVERRIDE_SUCCESS).withPayload(OSMPayload.create(osmClientParams, endpoint = it)))
        }
    }

    /**
     * Builds fixed placeholder content: two text nodes (main and legal), learn-more and prequalify
     * actions, and badge and logo images. It is used whenever no endpoint resolves.
     */
    private fun createDemoPlacementConfig(): PlacementConfig {
        return PlacementConfig(
            content = PlacementConfigContent(
                elements = listOf(
                    PlacementConfigNode(
                        PlacementConfigNodeType.TEXT.toString(),
                        PlacementConfigNodeName.TEXT_MAIN.toString(),
                        "This is a placeholder for Demo environment with",
                        null,
                        null,
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.TEXT.toString(),
                        PlacementConfigNodeName.TEXT_LEGAL.toString(),
                        "Legal text placeholder.",
                        null,
                        null,
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.ACTION.toString(),
                        PlacementConfigNodeName.ACTION_LEARN_MORE.toString(),
                        null,
                        "Learn more placeholder.",
                        "https://docs.acme.example",
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.ACTION.toString(),
                        PlacementConfigNodeName.ACTION_PREQUALIFY.toString(),
                        null,
                        "Prequalify placeholder.",
                        "https://www.acme.example",
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.IMAGE.toString(),
                        PlacementConfigNodeName.KLARNA_BADGE.toString(),
                        null,
                        null,
                        "https://eu-assets.acmeservices.example/images/badges/acme.svg",
                        "Acme"
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.IMAGE.toString(),
                        PlacementConfigNodeName.KLARNA_LOGO.toString(),
                        null,
                        null,
                        "https://eu-assets.acmeservices.example/images/logo_black.svg",
                        "Acme"
                    )
                )
            ),
            null
        )
    }
}
