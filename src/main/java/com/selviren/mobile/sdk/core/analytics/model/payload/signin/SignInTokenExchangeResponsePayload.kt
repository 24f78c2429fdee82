/*
 * Records the result of a sign-in token exchange as an analytics payload, keeping only the token
 * type, scope and expiry. fromToken copies these from a possibly null token, and toMap flattens
 * them into string entries.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class SignInTokenExchangeResponsePayload(

    val tokenType: String?,

    val scope: String?,

    val expiresIn: String?

) : AnalyticsPayload {

    override val type: String = "signInTokenExchangeResponse"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "tokenType" to tokenType,
            "scope" to scope,
            "expiresIn" to expiresIn
        )
    }

    internal companion object {
        /**
         * A null token gives a payload with all three fields null, so toMap still returns all
         * three keys, each mapped to null.
         */
        fun fromToken(token: KlarnaSignInToken?) = SignInTokenExchangeResponsePayload(
            tokenType = token?.tokenType,
            scope = token?.scope,
            expiresIn = token?.expiresIn
        )
    }
}
