package com.selviren.mobile.sdk.api.postpurchase

/**
 * How a rendered post-purchase operation finished, as
 * [KlarnaPostPurchaseSDKCallback.onRenderedOperation] reports it.
 */
enum class KlarnaPostPurchaseRenderResult {
    /**
     * The user went through the operation to its end.
     */
    COMPLETED,

    /**
     * The user closed the operation before its end.
     */
    DISMISSED
}
