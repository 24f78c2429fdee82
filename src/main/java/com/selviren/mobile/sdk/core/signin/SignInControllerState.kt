/*
 * Models the controller's three sign-in phases as a sealed hierarchy. Idle carries no session
 * data, while Auth and TokenExchange always require it. Each state's name comes from the companion
 * constants.
 */
package com.selviren.mobile.sdk.core.signin

internal sealed class SignInControllerState(
    val name: String,
    val sessionData: SignInSessionData?
) {
    object Idle : SignInControllerState(IDLE, null)

    class Auth(
        sessionData: SignInSessionData
    ) : SignInControllerState(AUTH, sessionData)

    class TokenExchange(
        sessionData: SignInSessionData
    ) : SignInControllerState(TOKEN_EXCHANGE, sessionData)

    companion object {
        const val IDLE = "idle"
        const val AUTH = "auth"
        const val TOKEN_EXCHANGE = "tokenExchange"
    }
}
