/*
 * Records the URL an express button loaded as one url entry, never null, in the expressButton
 * group.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.expressbutton

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * The URL the express button loaded.
 */
internal data class ExpressButtonLoadURLPayload(val url: String) : AnalyticsPayload {

    override val type: String = "expressButton"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("url" to url)
    }
}
