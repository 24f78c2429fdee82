/*
 * Logs JavaScript evaluated in a standalone web view, sending at most 200 characters, so a
 * 500-character script is sent cut to its first 200.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewEvaluateJSPayload(

    val js: String?

) : AnalyticsPayload {

    override val type: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "js" to js?.take(200)
        )
    }
}
