package com.selviren.mobile.sdk.core.postpurchase

import com.selviren.mobile.sdk.api.postpurchase.KlarnaPostPurchaseError

/**
 * The operations the post-purchase wrapper page performs. Each is posted to the page as a message
 * whose action is the constant's name; the page answers with that name followed by "Response".
 *
 * @property errorName the name of the [KlarnaPostPurchaseError] the operation fails with
 */
internal enum class PostPurchaseAction(val errorName: String) {
    /**
     * The constant names are the actions sent to and from the page. Renaming one breaks its
     * messages, for example "PostPurchaseInitializeResponse".
     */
    PostPurchaseInitialize(KlarnaPostPurchaseError.KlarnaPostPurchaseErrorInitialize),
    PostPurchaseAuthorizationRequest(KlarnaPostPurchaseError.KlarnaPostPurchaseErrorAuthorize),
    PostPurchaseRenderOperation(KlarnaPostPurchaseError.KlarnaPostPurchaseErrorRender)
}
