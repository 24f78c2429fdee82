/*
 * Logs a user script added to a standalone web view, sending the first 200 characters of its
 * source and the name of its injection time. Neither call uses a safe call, so source and
 * injectionTime are non-null and neither entry is null.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.api.standalonewebview.KlarnaUserScript
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewUserScriptAddedPayload(

    val userScript: KlarnaUserScript

) : AnalyticsPayload {

    override val type: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "js" to userScript.source.take(200),
            "injectionTime" to userScript.injectionTime.name
        )
    }
}
