/*
 * Keeps one state per PaymentsActions value, with every value starting at IDLE, and stores the
 * transitions that callers report. updateActionState makes its changes while holding a lock on the
 * map. If an action that is already PENDING is set to PENDING again, it logs an error and sends an
 * analytics event, but it still stores the new state. getActionState reads the map without taking
 * that lock.
 */
package com.selviren.mobile.sdk.core.payments

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.payments.PaymentActionPayload
import com.selviren.mobile.sdk.core.constants.PaymentsActions
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.log.logWarning
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.formatActionName

internal class PaymentsActionStateManager(parentComponent: SdkComponent?) : SdkComponent {

    /**
     * The map is filled with every enum value when the object is built, so the lookup in
     * updateActionState does not return null for these actions.
     */
    private val actionStates = mutableMapOf<PaymentsActions, PaymentsActionState>().apply {
        PaymentsActions.values().forEach { action ->
            this[action] = PaymentsActionState.IDLE
        }
    }

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    fun updateActionState(action: PaymentsActions, newState: PaymentsActionState) {
        synchronized(actionStates) {
            try {
                // Actions without a tracked state are left untouched
                val previousState = actionStates[action] ?: return

                // Only a repeat PENDING request is reported. For example, PENDING to IDLE or IDLE
                // to PENDING just overwrites the entry with no event.
                if (previousState == PaymentsActionState.PENDING && newState == PaymentsActionState.PENDING) {
                    val message = "Klarna's ${action.name.formatActionName()}() method was called " +
                        "multiple times while its result is pending."
                    logError(message)
                    sendAnalyticsEvent(
                        createAnalyticsEvent(Analytics.Event.PAYMENT_ACTION_REQUEST_PENDING)
                            .withPayload(PaymentActionPayload.create(action))
                    )
                }

                actionStates[action] = newState
            } catch (e: Throwable) {
                logWarning(
                    message = "Failed to update action state. Error: ${e.message}"
                )
            }
        }
    }

    /**
     * Returns null only for an action that has no map entry.
     */
    fun getActionState(action: PaymentsActions): PaymentsActionState? {
        return actionStates[action]
    }
}
