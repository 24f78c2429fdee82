/*
 * Runs the authorization step of sign-in. It logs a starting event, then checks that the
 * controller has a Context and creates a PKCE code verifier. The verifier is stored on the current
 * state's session data before the challenge and the authorization URL are built from the
 * configured endpoint. The URL then opens in a custom tab, and an opened tab is logged as a
 * started event. Every failure path reports the same generic sign-in-failed error with
 * finalizeSession = true, so the session always ends on failure. Only the event name and the log
 * message differ between paths.
 */
package com.selviren.mobile.sdk.core.signin

import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInPayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.signin.model.SignInConfiguration

/**
 * Holds one sign-in session's data and configuration; the controller supplies state, helpers,
 * analytics and error reporting.
 */
internal class SignInControllerAuthorizeCoroutine(
    private val controller: SignInController,
    private val data: SignInSessionData,
    private val configuration: SignInConfiguration
) {
    suspend fun startAuthorization() {
        controller.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.SIGN_IN_STARTING_AUTH)
                .withPayload(
                    SignInPayload.fromSessionData(
                        data,
                        controller.getCurrentState()
                    )
                )
        )
        // Reads the Context once into a local so the null check smart-casts it for openCustomTabs.
        // A missing Context stops the flow before any verifier is generated.
        val context = controller.context
        if (context == null) {
            controller.handleInternalSignInError(
                eventName = "signInMissingContextError",
                message = "Failed to initiate the sign-in flow. Error: Context is missing.",
                error = KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, controller.analyticsManager.sessionId),
                finalizeSession = true,
                sessionData = data,
                payloads = *arrayOf(SignInPayload.fromSessionData(data, controller.getCurrentState()))
            )
            return
        }

        // This outer catch handles anything thrown by verifier or challenge creation, state
        // updates, opening the tab or sending analytics, and reports it under its own event name.
        try {
            val codeVerifier = controller.generateCodeVerifier()
            // The verifier goes into the session data held by the current state, which need not be
            // the same object as data. With no current state, nothing is stored and the flow still
            // goes on.
            controller.getCurrentState()?.sessionData?.codeVerifier = codeVerifier
            // Passes the just-mutated state object back to setState; nothing is set when there is
            // no current state.
            controller.getCurrentState()?.let { controller.setState(it) }
            val codeChallenge = controller.createCodeChallenge(codeVerifier)

            // A null endpoint ends the flow after the verifier has already been stored in state.
            val authorizationUrlBase = configuration.authorizationEndpoint
            if (authorizationUrlBase == null) {
                controller.handleInternalSignInError(
                    eventName = "signInReadAuthorizationEndpointError",
                    message = "Failed to initiate the sign-in flow. Error: Failed to read authorization URL from the configuration.",
                    error = KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, controller.analyticsManager.sessionId),
                    finalizeSession = true,
                    sessionData = data,
                    payloads = *arrayOf(SignInPayload.fromSessionData(data, controller.getCurrentState()))
                )
                return
            }

            // The inner try gives URL-building failures their own event name and puts the base URL
            // in the message. Its return stops the tab from opening without a URL.
            val authorizationUrl: String = try {
                controller.buildAuthorizationUrl(authorizationUrlBase, data, codeChallenge)
            } catch (e: Throwable) {
                controller.handleInternalSignInError(
                    eventName = "signInBuildAuthorizationEndpointError",
                    message = "Failed to initiate the sign-in flow. Error: Failed to build the authorization URL. URL: $authorizationUrlBase. Error: ${e.message}",
                    error = KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, controller.analyticsManager.sessionId),
                    finalizeSession = true,
                    sessionData = data,
                    payloads = *arrayOf(SignInPayload.fromSessionData(data, controller.getCurrentState()))
                )
                return
            }

            // allowBrowserSelection = true is passed through to the browser controller with the
            // built URL and the Context checked above.
            val customTabOpened = controller.sandboxBrowserController
                .openCustomTabs(
                    context = context,
                    authorizationUrl = authorizationUrl,
                    allowBrowserSelection = true
                )

            // The started event is sent only once the tab has opened. A false result goes to
            // sendErrorToMerchant without a handleInternalSignInError log entry.
            if (customTabOpened) {
                controller.sendAnalyticsEvent(
                    createAnalyticsEvent(Analytics.Event.SIGN_IN_STARTED_AUTH)
                        .withPayload(SignInPayload.fromSessionData(data, controller.getCurrentState()))
                )
            } else {
                controller.sendErrorToMerchant(
                    KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, controller.analyticsManager.sessionId),
                    finalizeSession = true,
                    sessionData = data
                )
            }
        } catch (e: Throwable) {
            controller.handleInternalSignInError(
                eventName = "signInAuthorizationExceptionError",
                message = "Failed to initiate the sign-in flow. Error: Caught exception with message: ${e.message}.",
                error = KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, controller.analyticsManager.sessionId),
                finalizeSession = true,
                sessionData = data,
                payloads = *arrayOf(
                    SignInPayload.fromSessionData(
                        data,
                        controller.getCurrentState()
                    )
                )
            )
        }
    }
}
