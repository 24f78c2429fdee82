package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class SignInAuthPayload(
    val redirectUri: String?,
    val state: String?,
    val responseType: String?,
    val challengeMethod: String?,
) : AnalyticsPayload {

    /**
     * The type of the analytics event.
     */
    override val type: String = "signInAuth"

    /**
     * Adapts this [SignInAuthPayload] to a HashMap for use in an analytics event.
     *
     * @return A HashMap representing this [SignInAuthPayload], with keys and values ready to be sent in an analytics event.
     */
    override fun toMap(): MutableMap<String, String?> {
        // All four keys are always present, and a null field becomes a null value rather than a
        // missing key.
        return mutableMapOf<String, String?>().apply {
            put("redirectUri", redirectUri)
            put("state", state)
            put("responseType", responseType)
            put("challengeMethod", challengeMethod)
        }
    }
}
