package com.selviren.mobile.sdk.core.analytics.model.payload.checkout

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * An implementation of [AnalyticsPayload] specific for the "checkout" event type
 *
 * @property viewInstanceID - a unique identifier for the instance of a checkout view initialized
 */
internal data class CheckoutViewAttachedPayload(val viewInstanceID: String?) : AnalyticsPayload {
    override val type: String = "checkout"
    /**
     * The map key "instanceId" differs from the property name; a null viewInstanceID is kept, not
     * dropped.
     */
    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("instanceId" to viewInstanceID)
    }
}
