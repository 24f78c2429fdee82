package com.selviren.mobile.sdk.core.analytics.model.payload.checkout

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * An implementation of [AnalyticsPayload] specific for the "checkout" event type
 *
 * @property viewInstanceID - a unique identifier for the instance of a checkout view initialized
 */
internal data class CheckoutApiSetSnippetPayload(val viewInstanceID: String?) : AnalyticsPayload {

    override val type: String = "checkout"

    override fun toMap(): MutableMap<String, String?> {
        // Emits the same "instanceId" key as the other checkout payloads; a null viewInstanceID
        // stays as a null value.
        return mutableMapOf("instanceId" to viewInstanceID)
    }
}
