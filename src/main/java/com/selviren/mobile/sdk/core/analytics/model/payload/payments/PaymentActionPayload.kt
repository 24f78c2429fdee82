/*
 * Logs a payments action as one action entry in the payments group of an event.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.payments

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.constants.PaymentsActions

/**
 * A payments action, logged by its constant name.
 */
internal data class PaymentActionPayload(val action: String) : AnalyticsPayload {

    internal companion object {

        /**
         * Stores the enum constant's name, so LOAD_PAYMENT_REVIEW is logged as
         * LOAD_PAYMENT_REVIEW, not as the method name loadPaymentReview.
         */
        fun create(action: PaymentsActions): PaymentActionPayload {
            return PaymentActionPayload(action.name)
        }
    }

    override val type: String = "payments"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("action" to action)
    }
}
