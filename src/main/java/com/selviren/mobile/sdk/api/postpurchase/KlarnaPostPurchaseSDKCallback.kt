package com.selviren.mobile.sdk.api.postpurchase

/**
 * Callback interface for listening to the top-level events of [KlarnaPostPurchaseSDK].
 */

interface KlarnaPostPurchaseSDKCallback {
    /**
     * Callback for initialization completion. Post-Purchase is ready for use.
     */
    fun onInitialized(sdk: KlarnaPostPurchaseSDK)

    /**
     * This call happens when a Klarna Post-Purchase operation has failed
     * @param error details about the error.
     */
    fun onError(sdk: KlarnaPostPurchaseSDK, error: KlarnaPostPurchaseError)

    /**
     * Callback when an authorization has been requested.
     */
    fun onAuthorizeRequested(sdk: KlarnaPostPurchaseSDK)

    /**
     * Callback when a Klarna Post-Purchase operation render has finished. The result is one of
     * [KlarnaPostPurchaseRenderResult].
     */
    fun onRenderedOperation(
        sdk: KlarnaPostPurchaseSDK,
        result: KlarnaPostPurchaseRenderResult
    )
}
