package com.selviren.mobile.sdk.api.osm

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents error occurrences related to on-site messaging.
 *
 * @param name An unique identifier for the error, such as "KlarnaOSMErrorMissingClientId"
 * @param message A developer friendly message describing the error
 * @param isFatal Represent whether the error is fatal or non-fatal
 * @param sessionId The unique session identifier, not present if error occurred before SDK got initialized
 */
class KlarnaOSMError(
    name: String,
    message: String,
    isFatal: Boolean,
    sessionId: String?
) : KlarnaMobileSDKError(name, message, isFatal, sessionId)
