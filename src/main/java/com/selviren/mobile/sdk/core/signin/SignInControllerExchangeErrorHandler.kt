/*
 * Forwards a token-exchange error to the merchant as given, always finalizing the session and
 * attaching this handler's session data.
 */
package com.selviren.mobile.sdk.core.signin

import com.selviren.mobile.sdk.api.signin.KlarnaSignInError

internal class SignInControllerExchangeErrorHandler(
    private val controller: SignInController,
    private val data: SignInSessionData
) {
    fun handleError(error: KlarnaSignInError) {
        controller.sendErrorToMerchant(error, finalizeSession = true, sessionData = data)
    }
}
