/*
 * Builds the WebViewMessage objects that ask the web side to run a payment action. Each public
 * factory puts an actionType into a string map, and most of them also add the payment method
 * category and the session data. The map is then passed to createMessage, which sets the fixed
 * routing fields and a new message id. Session data is sent twice: once as the output of
 * parseSessionData and once as the raw text. A missing value becomes the literal text "null"
 * rather than a missing key. If encoding fails, the error is reported through analytics on the
 * supplied component instead of being thrown.
 */
package com.selviren.mobile.sdk.core.payments

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.util.platform.encode

internal class PaymentsWebViewMessage {

    companion object {

        fun createInitializeMessage(
            clientToken: String,
            returnUrl: String
        ): WebViewMessage {
            // The initialize message carries only the client token and return URL, with no
            // category or session data.
            return createMessage(
                map = mapOf(
                    "actionType" to "initialize",
                    "clientToken" to clientToken,
                    "returnUrl" to returnUrl
                )
            )
        }

        fun createLoadMessage(
            component: SdkComponent?,
            category: String,
            sessionData: String?
        ): WebViewMessage {
            // Encoding runs before the map is built. A null sessionData gives null here, so both
            // session keys below become the text "null".
            val sessionDataParsed = parseSessionData(component, sessionData)
            return createMessage(
                map = mapOf(
                    "actionType" to "load",
                    "paymentMethodCategories" to category,
                    "sessionData" to (sessionDataParsed ?: "null"),
                    "sessionDataString" to (sessionData ?: "null")
                )
            )
        }

        fun createReauthorizeMessage(
            component: SdkComponent?,
            category: String,
            sessionData: String?
        ): WebViewMessage {
            val sessionDataParsed = parseSessionData(component, sessionData)
            return createMessage(
                map = mapOf(
                    "actionType" to "reauthorize",
                    "paymentMethodCategories" to category,
                    "sessionData" to (sessionDataParsed ?: "null"),
                    "sessionDataString" to (sessionData ?: "null")
                )
            )
        }

        /**
         * This message needs no component or session data because it only names the category.
         */
        fun createLoadPaymentReviewMessage(category: String): WebViewMessage {
            return createMessage(
                map = mapOf(
                    "actionType" to "loadPaymentReview",
                    "paymentMethodCategories" to category
                )
            )
        }

        fun createAuthorizeMessage(
            component: SdkComponent?,
            category: String,
            sessionData: String?,
            autoFinalize: Boolean?
        ): WebViewMessage {
            val sessionDataParsed = parseSessionData(component, sessionData)
            // The map is mutable so that the optional autoFinalize entry can be added after it is
            // built.
            val map = mutableMapOf(
                "actionType" to "authorize",
                "paymentMethodCategories" to category,
                "sessionData" to (sessionDataParsed ?: "null"),
                "sessionDataString" to (sessionData ?: "null")
            )
            // The key is present only when autoFinalize is non-null, for example true becomes
            // "true". When it is null, no autoFinalize key is sent at all.
            autoFinalize?.let {
                map["autoFinalize"] = autoFinalize.toString()
            }
            return createMessage(map = map)
        }

        fun createFinalizeMessage(
            component: SdkComponent?,
            category: String,
            sessionData: String?
        ): WebViewMessage {
            val sessionDataParsed = parseSessionData(component, sessionData)
            return createMessage(
                map = mapOf(
                    "actionType" to "finalize",
                    "paymentMethodCategories" to category,
                    "sessionData" to (sessionDataParsed ?: "null"),
                    "sessionDataString" to (sessionData ?: "null")
                )
            )
        }

        // region HELPER

        private fun createMessage(map: Map<String, String>): WebViewMessage {
            // The routing values are passed by position. Each call gets a new id from
            // generateMessageId, so two messages built from the same map still have different ids.
            return WebViewMessage(
                "actionToComponent",
                "Native",
                "KlarnaPaymentsWrapper",
                WebViewMessage.generateMessageId(),
                map
            )
        }

        /**
         * Returns null when sessionData is null or when encode throws. Callers then put "null" in
         * place of the encoded value, while the raw string is still sent.
         */
        private fun parseSessionData(component: SdkComponent?, sessionData: String?): String? {
            var sessionDataParsed: String? = null
            sessionData?.let {
                try {
                    sessionDataParsed = sessionData.encode()
                } catch (e: Throwable) {
                    // The exception is printed and also sent as a failedToParseSessionData error
                    // event, and the method then returns null.
                    e.printStackTrace()
                    val message = "Failed to parse session data ${e.message}"
                    component.sendAnalyticsEvent(createErrorEvent("failedToParseSessionData", message))
                }
            }
            return sessionDataParsed
        }

        // endregion HELPER
    }
}
