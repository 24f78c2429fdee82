/*
 * Builds the values a sign-in request carries: caller-supplied client, market, locale, redirect
 * and funnel settings, a scope that includes openid, and random nonce and state strings. Only
 * codeVerifier is mutable; it starts null and can be set after creation.
 */
package com.selviren.mobile.sdk.core.signin

import com.selviren.mobile.sdk.core.util.RandomUtil

/**
 * Data class to hold required fields for the Sign In service
 * */
internal data class SignInSessionData(
    val clientId: String?,
    val scope: String?,
    val market: String?,
    val locale: String?,
    val redirectUri: String?,
    val funnelId: String?,
    val nonce: String?,
    val state: String?,
    var codeVerifier: String?
) {
    companion object {
        fun create(
            clientId: String?,
            scope: String?,
            market: String?,
            locale: String?,
            redirectUri: String?,
            funnelId: String?
        ): SignInSessionData {
            // Nonce and state each come from their own RandomUtil UUID call, turned into a string.
            return SignInSessionData(
                clientId = clientId,
                scope = ensureOpenIdScope(scope),
                market = market,
                locale = locale,
                redirectUri = redirectUri,
                funnelId = funnelId,
                nonce = RandomUtil.generateRandomUuid().toString(),
                state = RandomUtil.generateRandomUuid().toString(),
                codeVerifier = null
            )
        }

        private fun ensureOpenIdScope(scope: String?): String {
            // A null, empty or whitespace-only scope becomes just "openid", so the result is never
            // null.
            if (scope.isNullOrBlank()) return "openid"
            // This is a substring test, so " email " becomes "email openid", while any scope
            // already containing the text openid is only trimmed.
            return if ("openid" !in scope) "${scope.trim()} openid" else scope.trim()
        }
    }
}
