package com.selviren.mobile.sdk.core.analytics.model.payload.general

import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * The products a multi component was set to load.
 */
internal data class MultiComponentEnabledProductsSetPayload(val loadableProducts: Set<KlarnaProduct>) : AnalyticsPayload {

    /**
     * Shares "multiComponent" with MultiComponentEventSentPayload, so their "products" entries
     * replace each other. An empty set logs "".
     */
    override val type: String = "multiComponent"

    override fun toMap(): MutableMap<String, String?> {
        // The products are logged by constant name, comma-joined in the set's order.
        return mutableMapOf("products" to loadableProducts.joinToString(",") { it.name })
    }
}
