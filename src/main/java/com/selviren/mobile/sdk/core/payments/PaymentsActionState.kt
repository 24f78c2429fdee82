package com.selviren.mobile.sdk.core.payments

/**
 * The state of one payments action: IDLE until it is requested, PENDING while its result is
 * awaited.
 */
internal enum class PaymentsActionState {
    /**
     * Also the state before any request.
     */
    IDLE,
    PENDING
}
