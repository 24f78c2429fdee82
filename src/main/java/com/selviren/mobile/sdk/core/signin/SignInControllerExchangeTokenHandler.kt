package com.selviren.mobile.sdk.core.signin

import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.extensions.createAnalyticsEvent
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInTokenExchangeResponsePayload
import com.selviren.mobile.sdk.core.di.sendEvent

internal class SignInControllerExchangeTokenHandler(
    private val controller: SignInController,
    private val data: SignInSessionData
) {
    fun handleToken(response: KlarnaSignInToken) {
        // Checks the token against the session data in the controller's current state, not the
        // data held by this handler. A null state passes null.
        val error = controller.signInConfigManager.validateTokenResponse(
            token = response,
            sessionData = controller.state?.sessionData
        )
        // Validation failure ends here: no success analytics and no token event are sent.
        if (error != null) {
            controller.handleError(error = error, dispatchInController = true, data = data)
            return
        }

        // Dispatch events
        val analyticsEvent = createAnalyticsEvent(Analytics.Event.SIGN_IN_LOGIN_SUCCESSFUL)
            .addPayload(SignInPayload.fromSessionData(data, controller.state))
            .addPayload(SignInTokenExchangeResponsePayload.fromToken(token = response))
        controller.sendEvent(analyticsEvent)
        // Hands the token to listeners as a product event; the event name and the data key are
        // both "KlarnaSignInToken".
        controller.dispatchProductEvent(
            KlarnaProductEvent(
                eventName = "KlarnaSignInToken",
                sourceProducts = KlarnaProduct.KLARNA_SIGN_IN.toSet(),
                data = mapOf("KlarnaSignInToken" to response),
                sdkId = controller.analyticsManager.sdkId
            ),
            dispatchInController = true
        )
    }
}
