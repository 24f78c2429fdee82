/*
 * Captures the settings an express button was set up with as an analytics payload. toMap writes
 * all ten keys every time. Each enum becomes its constant name and each null becomes a null entry,
 * so the logged map always has the same shape.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.expressbutton

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * The values an express button was initialized with. Enums are logged by their constant name.
 */
internal data class ExpressButtonInitializedPayload(
    val clientId: String?,
    val locale: String?,
    val buttonTheme: KlarnaButtonTheme?,
    val buttonShape: KlarnaButtonShape?,
    val buttonLabel: KlarnaButtonLabel?,
    val region: KlarnaRegion?,
    val environment: KlarnaEnvironment?,
    val theme: KlarnaTheme?,
    val resourceEndpoint: KlarnaResourceEndpoint?,
    val returnURL: String?
) : AnalyticsPayload {

    /**
     * The load-URL payload uses the same group, so both end up in one expressButton map of an
     * event. Their keys differ, so neither replaces the other.
     */
    override val type: String = "expressButton"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf<String, String?>().apply {
            put("clientId", clientId)
            put("locale", locale)
            put("buttonTheme", buttonTheme?.name)
            put("buttonShape", buttonShape?.name)
            put("buttonLabel", buttonLabel?.name)
            put("region", region?.name)
            put("environment", environment?.name)
            put("theme", theme?.name)
            put("resourceEndpoint", resourceEndpoint?.name)
            // The key is returnUrl although the property is returnURL.
            put("returnUrl", returnURL)
        }
    }
}
