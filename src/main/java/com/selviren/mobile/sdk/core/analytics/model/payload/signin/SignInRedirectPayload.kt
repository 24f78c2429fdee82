/*
 * Holds the fields of a redirect analytics event with the type signInRedirect. Each companion
 * factory fills in one variant and sets the other fields to null. toMap always returns all four
 * keys, so consumers see a null value rather than a missing key.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * Base payload for Sign In redirect events.
 * There are three variants of redirect events:
 * - with a redirect uri;
 * - with a state parameter;
 * - with an error.
 */
internal data class SignInRedirectPayload(
    val state: String?,
    val error: String?,
    val errorDescription: String?,
    val redirectUri: String?
) : AnalyticsPayload {

    private val payloadType: String = "signInRedirect"

    override val type: String
        get() = payloadType

    override fun toMap(): Map<String, String?> {
        val params = mutableMapOf<String, String?>()
        params["state"] = state
        params["error"] = error
        params["errorDescription"] = errorDescription
        params["redirectUri"] = redirectUri

        return params
    }

    companion object {

        /**
         * Only state is set, so the map has state plus three null entries.
         */
        fun ofState(
            state: String?
        ): SignInRedirectPayload {
            return SignInRedirectPayload(
                state = state,
                error = null,
                errorDescription = null,
                redirectUri = null
            )
        }

        /**
         * Only redirectUri is set. A null argument gives a payload whose four values are all null.
         */
        fun ofRedirectUri(
            redirectUri: String?
        ): SignInRedirectPayload {
            return SignInRedirectPayload(
                state = null,
                error = null,
                errorDescription = null,
                redirectUri = redirectUri
            )
        }

        /**
         * The error and its description travel together, but either one may be null on its own.
         * For example, ofError("access_denied", null) maps error to "access_denied" and
         * errorDescription to null.
         */
        fun ofError(
            error: String?,
            errorDescription: String?
        ): SignInRedirectPayload {
            return SignInRedirectPayload(
                state = null,
                error = error,
                errorDescription = errorDescription,
                redirectUri = null
            )
        }
    }
}
