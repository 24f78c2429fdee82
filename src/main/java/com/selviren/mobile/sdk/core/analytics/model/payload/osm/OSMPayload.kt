package com.selviren.mobile.sdk.core.analytics.model.payload.osm

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.osm.OSMClientParams

/**
 * Every field except the client parameters may be null, so an event can be logged before a browser
 * URL or endpoint is known.
 */
internal data class OSMPayload(
    val osmClientParams: OSMClientParams,
    val browserUrl: String?,
    val endpoint: String?,
) : AnalyticsPayload {

    companion object {

        /**
         * Factory method to create a [OSMPayload].
         *
         * @param osmClientParams The OSMClientParams containing the client id and other configuration parameters
         * @param browserUrl The browser URL, if any
         * @param endpoint The endpoint, if any
         *
         * @return The newly created [OSMPayload].
         */
        fun create(
            osmClientParams: OSMClientParams,
            browserUrl: String? = null,
            endpoint: String? = null
        ): OSMPayload {
            return OSMPayload(
                osmClientParams = osmClientParams,
                browserUrl = browserUrl,
                endpoint = endpoint
            )
        }
    }

    /**
     * The type of the analytics event.
     */
    override val type: String = "osm"

    /**
     * Adapts this [OSMPayload] to a HashMap for use in an analytics event.
     *
     * @return A HashMap representing this [OSMPayload], with keys and values ready to be sent in an analytics event.
     */
    override fun toMap(): MutableMap<String, String?> {
        // All nine keys are always present. A missing value becomes a null entry rather than an
        // absent key, so consumers see a fixed key set.
        return mutableMapOf<String, String?>().apply {
            put("clientId", osmClientParams.clientId)
            put("placementKey", osmClientParams.placementKey)
            put("locale", osmClientParams.locale)
            // Nullable parameters are read with ?., so a null amount, environment or region maps
            // to null. Theme is read directly and always yields its enum name.
            put("purchaseAmount", osmClientParams.purchaseAmount?.toString())
            put("environment", osmClientParams.environment?.name)
            put("region", osmClientParams.region?.name)
            put("theme", osmClientParams.theme.name)
            put("browserUrl", browserUrl)
            put("endpoint", endpoint)
        }
    }
}
