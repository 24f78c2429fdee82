/*
 * Logs the name of a JavaScript interface added to a standalone web view, as a one-entry map whose
 * value may be null.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewJSInterfaceAddedPayload(

    val name: String?

) : AnalyticsPayload {

    override val type: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "name" to name
        )
    }
}
