package com.selviren.mobile.sdk.core.analytics.model.payload.general

import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * A product event the merchant sent through a multi component.
 */
internal data class MultiComponentEventSentPayload(val event: KlarnaProductEvent) : AnalyticsPayload {

    /**
     * Same type as the enabled-products payload. Products A and B log as "A,B".
     */
    override val type: String = "multiComponent"

    override fun toMap(): MutableMap<String, String?> {
        // The event's params are not logged, only its action and products.
        return mutableMapOf(
            "action" to event.action,
            "products" to event.product.joinToString(",") { it.name }
        )
    }
}
