package com.selviren.mobile.sdk

/**
 * Base of every error the SDK reports to the merchant. Each product has its own subclass.
 *
 * @property name: An unique identifier for the error
 * @property message: A developer friendly message describing the error
 * @property isFatal: Represent whether the error is fatal or non-fatal
 * @property sessionId: The unique session identifier, not present if error occurred before SDK got initialized
 */
abstract class KlarnaMobileSDKError(
    open val name: String,
    open val message: String,
    open val isFatal: Boolean,
    open val sessionId: String?
)
