package com.selviren.mobile.sdk.core.analytics.model.payload.postpurchase

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * All three fields are non-null here, unlike the optional fields of the other payloads.
 */
internal data class PostPurchaseControllerInitPayload(
    val environment: KlarnaEnvironment,
    val region: KlarnaRegion,
    val endpoint: KlarnaResourceEndpoint
) : AnalyticsPayload {
    companion object {
        /**
         * Factory method to create a [PostPurchaseControllerInitPayload].
         *
         * @param environment The environment of the controller
         * @param region The region of the controller
         * @param endpoint The resource endpoint of the controller
         *
         * @return The newly created [PostPurchaseControllerInitPayload].
         */
        fun create(
            environment: KlarnaEnvironment,
            region: KlarnaRegion,
            endpoint: KlarnaResourceEndpoint
        ): PostPurchaseControllerInitPayload {
            return PostPurchaseControllerInitPayload(
                environment = environment,
                region = region,
                endpoint = endpoint
            )
        }
    }

    /**
     * The type of the analytics event.
     */
    override val type: String = "postPurchase"

    /**
     * Adapts this [PostPurchaseControllerInitPayload] to a HashMap for use in an analytics event.
     *
     * @return A HashMap representing this [PostPurchaseControllerInitPayload], with keys and values ready to be sent in an analytics event.
     */
    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf<String, String?>().apply {
            // environment.value is nullable, so the "environment" entry may be null even though
            // the payload always holds an environment.
            put("environment", environment.value?.configName)
            // region.value is read without ?., so this entry always carries the region's config
            // name.
            put("region", region.value.configName)
            // The endpoint is reported by the name of its alternative, not by the endpoint's own
            // name.
            put("endpoint", endpoint.alternative.name)
        }
    }
}
