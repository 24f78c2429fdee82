package com.selviren.mobile.sdk.core.io.signin.model

import com.google.gson.annotations.SerializedName

/**
 * The claims of the ID token, the decoded middle part of the JWT. Times are in seconds since the
 * epoch. The audience is either one string or a list of strings.
 */
internal data class SignInIdToken(
    @SerializedName("iss")
    val issuer: String?,
    @SerializedName("aud")
    val audience: Any?,
    @SerializedName("exp")
    val expiresIn: Long?,
    @SerializedName("auth_time")
    val authTime: Long?,
    @SerializedName("nonce")
    val nonce: String?
) {
    /**
     * The audience as a list: a single string gives a list of one, any other shape gives null.
     */
    fun audienceList(): List<String>? = when (audience) {
        is List<*> -> audience.map { it.toString() }
        is String -> listOf(audience)
        else -> null
    }
}
