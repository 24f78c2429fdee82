package com.selviren.mobile.sdk.api.expressbutton

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents error occurrences related to the [KlarnaExpressButton] instance.
 *
 * @property name: An unique identifier for the error
 * @property message: A developer friendly message describing the error
 * @property isFatal: Represent whether the error is fatal or non-fatal
 * @property sessionId: The unique session identifier, not present if error occurred before SDK got initialized
 */
data class KlarnaExpressButtonError(
    override val name: String,
    override val message: String,
    override val isFatal: Boolean,
    override val sessionId: String?
) : KlarnaMobileSDKError(name, message, isFatal, sessionId) {

    /**
     * Known values for name. Each constant's value equals its own identifier, so callers should
     * compare name against these constants rather than against literals.
     */
    companion object {
        const val KlarnaExpressButtonErrorInvalidParams = "KlarnaExpressButtonErrorInvalidParams"
        const val KlarnaExpressButtonErrorRender = "KlarnaExpressButtonErrorRender"
    }
}
