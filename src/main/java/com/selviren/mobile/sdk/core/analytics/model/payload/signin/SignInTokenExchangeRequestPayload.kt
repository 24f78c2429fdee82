/*
 * Carries the grant type and redirect URI of a token exchange request as the
 * signInTokenExchangeRequest analytics payload. toMap returns both under keys of the same names,
 * including null values.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * Base payload for Sign In token exchange request events.
 */
internal data class SignInTokenExchangeRequestPayload(
    val grantType: String?,
    val redirectUri: String?
) : AnalyticsPayload {

    private val payloadType: String = "signInTokenExchangeRequest"

    override val type: String
        get() = payloadType

    override fun toMap(): Map<String, String?> {
        val params = mutableMapOf<String, String?>()
        params["grantType"] = grantType
        params["redirectUri"] = redirectUri

        return params
    }
}
