/*
 * Describes a sign-in session's parameters, together with the controller state, as the signIn
 * analytics payload. The values come either from a SignInSessionData snapshot or from separate
 * arguments, and both factories produce the same data class. toMap flattens everything into seven
 * String-valued keys.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.signin.SignInControllerState
import com.selviren.mobile.sdk.core.signin.SignInSessionData

internal data class SignInPayload(
    val clientId: String?,
    val scope: String?,
    val market: String?,
    val locale: String?,
    val redirectUri: String?,
    val funnelId: String?,
    val state: SignInControllerState?
) : AnalyticsPayload {

    private val payloadType: String = "signIn"

    override val type: String
        get() = payloadType

    override fun toMap(): Map<String, String?> {
        // mutableMapOf keeps insertion order, so the keys come out in the order they are set
        // below.
        val params = mutableMapOf<String, String?>()
        params["clientId"] = clientId
        params["scope"] = scope
        params["market"] = market
        params["locale"] = locale
        params["redirectUri"] = redirectUri
        params["funnelId"] = funnelId
        // The state is stored as its name so the map stays String-valued; a null state stays
        // null.
        params["state"] = state?.name

        return params
    }

    companion object {

        /**
         * A null data object gives null for all six session fields but keeps the state passed in,
         * so an event can still record the state when no session data exists yet.
         */
        fun fromSessionData(
            data: SignInSessionData?,
            state: SignInControllerState?
        ): SignInPayload {
            return SignInPayload(
                clientId = data?.clientId,
                scope = data?.scope,
                market = data?.market,
                locale = data?.locale,
                redirectUri = data?.redirectUri,
                funnelId = data?.funnelId,
                state = state
            )
        }

        /**
         * This is equivalent to calling the constructor directly. It is for callers whose values
         * do not come from a SignInSessionData object.
         */
        fun create(
            clientId: String?,
            scope: String?,
            market: String?,
            locale: String?,
            redirectUri: String?,
            funnelId: String?,
            state: SignInControllerState?
        ): SignInPayload {
            return SignInPayload(
                clientId = clientId,
                scope = scope,
                market = market,
                locale = locale,
                redirectUri = redirectUri,
                funnelId = funnelId,
                state = state
            )
        }
    }
}
