/*
 * Builds the analytics payload for identity-provider configuration events, with the type
 * signInIdpConfiguration. One factory records only the configuration endpoint. The other also
 * reads the authorization endpoint, token endpoint and issuer from a SignInConfiguration. toMap
 * always returns all four keys, with null for anything not set.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.io.signin.model.SignInConfiguration

internal data class SignInIdpConfigurationPayload(
    val configurationEndpoint: String?,
    val authEndpoint: String?,
    val tokenEndpoint: String?,
    val issuer: String?
) : AnalyticsPayload {

    private val payloadType: String = "signInIdpConfiguration"

    override val type: String
        get() = payloadType

    override fun toMap(): Map<String, String?> {
        val params = mutableMapOf<String, String?>()
        params["configurationEndpoint"] = configurationEndpoint
        params["authEndpoint"] = authEndpoint
        params["tokenEndpoint"] = tokenEndpoint
        params["issuer"] = issuer

        return params
    }

    companion object {

        /**
         * Use this when only the endpoint is known. The other three fields are null, so the map
         * still carries their keys.
         */
        fun ofConfigurationEndpoint(
            configurationEndpoint: String?
        ): SignInIdpConfigurationPayload {
            return SignInIdpConfigurationPayload(
                configurationEndpoint = configurationEndpoint,
                authEndpoint = null,
                tokenEndpoint = null,
                issuer = null
            )
        }

        /**
         * The configuration's authorizationEndpoint is stored as authEndpoint. A null
         * configuration leaves all three derived fields null, which gives the same payload as
         * ofConfigurationEndpoint with the same endpoint.
         */
        fun ofConfiguration(
            configurationEndpoint: String?,
            configuration: SignInConfiguration?
        ): SignInIdpConfigurationPayload {
            return SignInIdpConfigurationPayload(
                configurationEndpoint = configurationEndpoint,
                authEndpoint = configuration?.authorizationEndpoint,
                tokenEndpoint = configuration?.tokenEndpoint,
                issuer = configuration?.issuer
            )
        }
    }
}
