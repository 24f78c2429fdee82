package com.selviren.mobile.sdk.core.analytics.model.payload.checkout

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * An implementation of [AnalyticsPayload] specific for the "checkout" event type
 *
 * @property viewInstanceID - a unique identifier for the instance of a checkout view initialized
 */
internal data class CheckoutApiResumePayload(val viewInstanceID: String?) : AnalyticsPayload {

    override val type: String = "checkout"

    override fun toMap(): MutableMap<String, String?> {
        // The key is "instanceId", not the property name, and a null viewInstanceID is still sent
        // as that key.
        return mutableMapOf("instanceId" to viewInstanceID)
    }
}
