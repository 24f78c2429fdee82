package com.selviren.mobile.sdk.api.signin

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents error occurrences related to the [KlarnaSignInButton] instance.
 *
 * @property name: An unique identifier for the error
 * @property message: A developer friendly message describing the error
 * @property isFatal: Represent whether the error is fatal or non-fatal
 * @property sessionId: The unique session identifier, not present if error occurred before SDK got initialized
 * @property params: Details of the error, e.g. the error the identity provider answered with
 */
data class KlarnaSignInError(
    override val name: String,
    override val message: String,
    override val isFatal: Boolean,
    override val sessionId: String?,
    val params: Map<String, String?>? = null
) : KlarnaMobileSDKError(name, message, isFatal, sessionId)
