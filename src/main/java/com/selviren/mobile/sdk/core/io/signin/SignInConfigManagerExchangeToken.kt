/*
 * Sends an authorization-code exchange as a form-encoded POST through the shared OkHttp client and
 * reports the outcome through the callbacks rather than a return value. A 200 reply with a
 * non-empty body is parsed with Gson into a KlarnaSignInToken. A success analytics event carrying
 * a payload built from that token is then sent, and onSuccess runs. An empty body, a parse
 * failure, a non-200 status or any thrown exception each call reportError under its own name and
 * then onError.
 */
package com.selviren.mobile.sdk.core.io.signin

import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInTokenExchangeResponsePayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.common.NetworkErrorResponse
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.ParserUtil
import okhttp3.FormBody
import okhttp3.Request

internal suspend fun SignInConfigManager.exchangeTokenRequest(
    code: String,
    codeVerifier: String,
    redirectUri: String,
    clientId: String,
    grantType: String,
    exchangeTokenUrl: String,
    onError: (KlarnaSignInError) -> Unit,
    onSuccess: (KlarnaSignInToken) -> Unit
) {
    try {
        val formBody = FormBody.Builder()
            .add("code", code)
            .add("code_verifier", codeVerifier)
            .add("redirect_uri", redirectUri)
            .add("client_id", clientId)
            .add("grant_type", grantType)
            .build()
        val request = Request.Builder()
            .post(formBody)
            .url(exchangeTokenUrl)
            .build()
        // execute() is synchronous, so the calling thread waits here for the network, and an
        // IOException goes to the outer catch. The response analytics event is sent before the
        // status is checked, so it fires for failed replies too.
        val response = okHttpClient.newCall(request).execute()
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_TOKEN_EXCHANGE_RESPONSE))
        // The body stream can be read only once, so both branches share this string. It is null
        // when the reply has no body.
        val responseBodyString = response.body?.string()
        // isSuccessful accepts any 2xx, but only exactly 200 counts, so a 204 goes to the error
        // branch.
        if (response.isSuccessful && response.code == 200) {
            if (responseBodyString.isNullOrEmpty()) {
                reportError(
                    name = "signInTokenExchangeEmptyResponseError",
                    message = "Failed to exchange authorization token. Error: Response body is null or empty. Response message: ${response.message}"
                )
                onError(createSignInError())
                return
            }
            try {
                val token = ParserUtil.gson.fromJson(
                    responseBodyString,
                    KlarnaSignInToken::class.java
                )
                val successEvent =
                    createAnalyticsEvent(Analytics.Event.SIGN_IN_TOKEN_EXCHANGE_SUCCESSFUL)
                        .withPayload(SignInTokenExchangeResponsePayload.fromToken(token))
                sendAnalyticsEvent(successEvent)
                // onSuccess runs inside the parse try, so if the callback throws, that is reported
                // as a parse error and onError is also invoked.
                onSuccess(token)
            } catch (parseError: Throwable) {
                reportError(
                    name = "signInTokenExchangeParseResponseError",
                    message = "Failed to exchange authorization token. Error: Caught exception while parsing the token response with message: ${parseError.message}."
                )
                onError(createSignInError())
            }
        } else {
            // A null or empty body makes Gson return null, and so does a parse failure caught
            // below. In both cases errorMessage falls back to the status line.
            val errorResponse = try {
                ParserUtil.gson.fromJson(
                    responseBodyString,
                    NetworkErrorResponse::class.java
                )
            } catch (parseError: Throwable) {
                ParserUtil.logError("Failed to deserialize object from string with Gson: ${parseError.message}")
                null
            }
            // For example, a 401 reply with message "Unauthorized" and no parsable errorMessage
            // gives "401 Unauthorized".
            val errorMessage = errorResponse?.errorMessage ?: "${response.code} ${response.message}"
            reportError(
                name = "signInTokenExchangeResponseError",
                message = "Failed to exchange authorization token. Error: $errorMessage. URL: $exchangeTokenUrl"
            )
            onError(createSignInError())
        }

    } catch (e: Throwable) {
        // Catches anything from building the request, such as an invalid URL rejected by url(),
        // from the call itself, or from the branches above.
        reportError(
            name = "signInTokenExchangeResponseExceptionError",
            message = "Failed to exchange authorization token. Error: Caught exception with message: ${e.message ?: "Unknown error"}"
        )
        onError(createSignInError())
    }
}
