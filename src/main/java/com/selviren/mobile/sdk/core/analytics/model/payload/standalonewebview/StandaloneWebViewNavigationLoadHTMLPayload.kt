/*
 * Logs HTML loaded into a standalone web view. toMap keeps only the first 200 characters of data,
 * and a null data stays null.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewNavigationLoadHTMLPayload(

    val data: String?

) : AnalyticsPayload {

    override val type: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "data" to data?.take(200)
        )
    }
}
