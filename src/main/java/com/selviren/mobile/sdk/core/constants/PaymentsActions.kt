package com.selviren.mobile.sdk.core.constants

/**
 * The actions of the payments page, one per message that PaymentsWebViewMessage builds. A
 * constant's name turns into the merchant's method name, e.g. LOAD_PAYMENT_REVIEW into
 * "loadPaymentReview".
 */
internal enum class PaymentsActions {
    /**
     * Renaming a constant changes both the derived method name and the logged action.
     */
    INITIALIZE,
    LOAD,
    REAUTHORIZE,
    LOAD_PAYMENT_REVIEW,
    AUTHORIZE,
    FINALIZE
}
