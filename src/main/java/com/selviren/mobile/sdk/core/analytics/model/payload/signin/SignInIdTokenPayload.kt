/*
 * Turns a sign-in ID token into an analytics payload. The companion factory reads the token's
 * audience, issuer, expiry and auth time into nullable strings, and toMap returns them under fixed
 * keys with the type signInIdToken.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.io.signin.model.SignInIdToken

internal data class SignInIdTokenPayload(
    val audience: String?,
    val issuer: String?,
    val expiresIn: String?,
    val authTime: String?
) : AnalyticsPayload {

    private val payloadType: String = "signInIdToken"

    override val type: String
        get() = payloadType

    override fun toMap(): Map<String, String?> {
        val params = mutableMapOf<String, String?>()
        params["audience"] = audience
        params["issuer"] = issuer
        params["expiresIn"] = expiresIn
        params["authTime"] = authTime

        return params
    }

    companion object {

        fun fromIdToken(
            token: SignInIdToken?
        ): SignInIdTokenPayload {
            // A null token or a null audience list gives null. Otherwise the audiences are joined
            // with commas and no spaces, so [app, web] becomes "app,web" and an empty list becomes
            // an empty string.
            val audience = token?.audienceList()?.joinToString(",")
            val issuer = token?.issuer
            val expiresIn = token?.expiresIn?.toString()
            val authTime = token?.authTime?.toString()

            return SignInIdTokenPayload(
                audience = audience,
                issuer = issuer,
                expiresIn = expiresIn,
                authTime = authTime
            )
        }
    }
}
