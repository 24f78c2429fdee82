/*
 * Logs a URL load in a standalone web view, with the name of its LoadURLMethod. The map's fixed
 * "type" entry of "remote" is separate from the type property.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewNavigationLoadURLPayload(

    val url: String?,

    val method: LoadURLMethod

) : AnalyticsPayload {

    override val type: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "type" to "remote",
            "url" to url,
            "method" to method.name
        )
    }
}
