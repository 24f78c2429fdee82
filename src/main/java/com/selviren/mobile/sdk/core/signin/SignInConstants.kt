/*
 * Holds the parameter names and fixed values used in the OAuth-style authorization URL, the PKCE
 * challenge, the token-exchange request and error responses, so every builder and parser uses the
 * same keys.
 */
package com.selviren.mobile.sdk.core.signin

internal object SignInConstants {
    // Authorization URL
    const val CLIENT_ID = "client_id"
    const val REDIRECT_URI = "redirect_uri"
    const val SCOPE = "scope"
    const val MARKET = "market"
    const val UI_LOCALES = "ui_locales"
    const val NONCE = "nonce"
    const val STATE = "state"
    const val RESPONSE_TYPE = "response_type"

    // PKCE
    const val CODE_CHALLENGE_METHOD = "code_challenge_method"
    /**
     * Value sent under CODE_CHALLENGE_METHOD; it names the challenge method and is not itself a
     * parameter key.
     */
    const val S256 = "S256"
    const val CODE_CHALLENGE = "code_challenge"

    // Funnel
    const val FUNNEL_ID = "funnel_id"

    // Prompt
    const val PROMPT = "prompt"
    const val CONSENT = "consent"

    // Token exchange
    const val CODE = "code"
    const val CODE_VERIFIER = "code_verifier"
    const val GRANT_TYPE = "grant_type"
    const val AUTHORIZATION_CODE = "authorization_code"

    // Errors
    const val ERROR = "error"
    const val ERROR_DESCRIPTION = "error_description"
}
