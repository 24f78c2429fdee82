package com.selviren.mobile.sdk.api.postpurchase

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents error occurrences related to the [KlarnaPostPurchaseSDK] instance.
 *
 * @property name: An unique identifier for the error
 * @property message: A developer friendly message describing the error
 * @property isFatal: Represent whether the error is fatal or non-fatal
 * @property sessionId: The unique session identifier, not present if error occurred before SDK got initialized
 */
data class KlarnaPostPurchaseError(
    override val name: String,
    override val message: String,
    val status: String?,
    override val isFatal: Boolean,
    override val sessionId: String?
) : KlarnaMobileSDKError(name, message, isFatal, sessionId) {

    /**
     * Known values for name. The status field is extra to the base error and may be null.
     */
    companion object {
        const val KlarnaPostPurchaseErrorCreate = "KlarnaPostPurchaseErrorCreate"
        const val KlarnaPostPurchaseErrorAuthorize = "KlarnaPostPurchaseErrorAuthorize"
        const val KlarnaPostPurchaseErrorInitialize = "KlarnaPostPurchaseErrorInitialize"
        const val KlarnaPostPurchaseErrorRender = "KlarnaPostPurchaseErrorRender"
        /**
         * Unlike its siblings, this value lacks the KlarnaPostPurchaseError prefix, so matching on
         * a name prefix would miss it. Compare against the constant.
         */
        const val KlarnaPostPurchaseErrorSdkNotAvailable = "SdkNotAvailable"
        const val KlarnaPostPurchaseErrorUnknown = "KlarnaPostPurchaseErrorUnknown"
    }
}
