package com.selviren.mobile.sdk.api.osm

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents error occurrences related to on-site messaging.
 *
 * @param name An unique identifier for the error, such as "KlarnaOSMErrorMissingClientId"
 * @param message A developer friendly message describing the error
 * @param sendAnalyticsEvent Represent whether the error is fatal or non-fatal
 * @param osmSDKConfig The unique session identifier, not present if error occurred before SDK got initialized
 */
class KlarnaOSMError(
    name: String,
    message: String,
    sendAnalyticsEvent: Boolean,
    osmSDKConfig: String?
) : KlarnaMobileSDKError(name, message, sendAnalyticsEvent, osmSDKConfig)
