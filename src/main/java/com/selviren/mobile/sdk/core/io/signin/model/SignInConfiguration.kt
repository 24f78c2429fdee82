package com.selviren.mobile.sdk.core.io.signin.model

import com.google.gson.annotations.SerializedName

/**
 * The identity provider's OpenID configuration, as served at its well-known endpoint; any field
 * may be absent.
 */
internal data class SignInConfiguration(
    @SerializedName("issuer")
    val issuer: String?,
    @SerializedName("authorization_endpoint")
    val authorizationEndpoint: String?,
    @SerializedName("token_endpoint")
    val tokenEndpoint: String?
)
