package com.selviren.mobile.sdk.core.analytics.model.payload.checkout

import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * An implementation of [AnalyticsPayload] specific for the "checkout" event type
 *
 * @property returnURL - the return URL defined at initialization of checkout view
 * @property resourceEndpoint - the resource endpoint defined at initialization of checkout view
 * @property viewInstanceID - a unique identifier for the instance of a checkout view initialized
 */
internal data class CheckoutViewInitializedPayload(
        val returnURL: String?,
        val resourceEndpoint: KlarnaResourceEndpoint,
        val viewInstanceID: String?
) : AnalyticsPayload {

    override val type: String = "checkout"

    override fun toMap(): MutableMap<String, String?> {
        // Keys differ from the property names ("returnUrl", "instanceId"). resourceEndpoint is
        // non-null and sent by its name, while a null returnURL or viewInstanceID keeps its key
        // with a null value.
        return mutableMapOf("returnUrl" to returnURL, "resourceEndpoint" to resourceEndpoint.name, "instanceId" to viewInstanceID)
    }
}
