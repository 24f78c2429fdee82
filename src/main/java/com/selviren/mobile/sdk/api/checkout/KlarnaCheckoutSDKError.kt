package com.selviren.mobile.sdk.api.checkout

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents error occurrences related to the [KlarnaCheckoutView] instance.
 *
 * @param name: An unique identifier for the error
 * @param message: A developer friendly message describing the error
 * @param fatal: Represent whether the error is fatal or non-fatal
 * @param sessionId: The unique session identifier, not present if error occurred before SDK got initialized
 */
class KlarnaCheckoutSDKError(
    name: String,
    message: String,
    fatal: Boolean,
    sessionId: String?
) : KlarnaMobileSDKError(name, message, fatal, sessionId)
