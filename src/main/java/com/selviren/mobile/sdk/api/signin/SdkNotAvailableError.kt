package com.selviren.mobile.sdk.api.signin

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Reported to the merchant when the [KlarnaSignInButton] cannot reach its SDK, e.g. because it
 * failed to start. It is always fatal.
 *
 * @param analyticsId: The unique session identifier, not present if error occurred before SDK got initialized
 */
class SdkNotAvailableError(analyticsId: String?) : KlarnaMobileSDKError(
    "SdkNotAvailable",
    "Klarna SDK is not available at this moment. Please try again later.",
    true,
    analyticsId
)
