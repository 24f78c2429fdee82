/*
 * Completes a token exchange once a token arrives. The token is first validated against the
 * session data held here; a validation error goes to the merchant and finalizes the session. A
 * valid token is logged as a successful login, with session and token payloads, and is then
 * delivered to the merchant as a product event that also finalizes the session. Every call
 * therefore ends the session, whichever branch it takes.
 */
package com.selviren.mobile.sdk.core.signin

import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInTokenExchangeResponsePayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent

internal class SignInControllerExchangeTokenHandler(
    private val controller: SignInController,
    private val data: SignInSessionData
) {
    fun handleToken(response: KlarnaSignInToken) {
        // Checks the token against the session data held by this handler, the session whose
        // code was exchanged, whatever the controller's state is by now.
        val error = controller.signInConfigManager.validateTokenResponse(
            tokenResponse = response,
            sessionData = data
        )
        // A non-null result means validation failed, so the token is neither logged as a success
        // nor delivered.
        if (error != null) {
            controller.sendErrorToMerchant(error = error, finalizeSession = true, sessionData = data)
            return
        }

        // Dispatch events
        val analyticsEvent = createAnalyticsEvent(Analytics.Event.SIGN_IN_LOGIN_SUCCESSFUL)
            .withPayload(SignInPayload.fromSessionData(data, controller.getCurrentState()))
            .withPayload(SignInTokenExchangeResponsePayload.fromToken(token = response))
        controller.sendAnalyticsEvent(analyticsEvent)
        // The token travels in params under the same string used as the action, tagged with the
        // analytics session id.
        controller.sendEventToMerchant(
            KlarnaProductEvent(
                action = "KlarnaSignInToken",
                product = KlarnaProduct.KLARNA_SIGN_IN.toSet(),
                params = mapOf("KlarnaSignInToken" to response),
                sessionId = controller.analyticsManager.sessionId
            ),
            finalizeSession = true
        )
    }
}
