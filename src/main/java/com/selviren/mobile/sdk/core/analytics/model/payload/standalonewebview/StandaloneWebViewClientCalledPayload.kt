/*
 * Describes one call into a standalone web view client as an analytics payload. toMap always emits
 * all four keys, with error and extraParams mapped to null unless the caller sets them.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewClientCalledPayload(

    val method: String,

    val url: String?,

    val error: String? = null,

    val extraParams: String? = null

) : AnalyticsPayload {

    override val type: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "method" to method,
            "url" to url,
            "error" to error,
            "extraParams" to extraParams
        )
    }
}
