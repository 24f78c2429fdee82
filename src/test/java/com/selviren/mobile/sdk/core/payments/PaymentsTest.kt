/*
 * Tests two parts of payments: that the PaymentsWebViewMessage factory methods build messages with
 * the expected action, component and params map, and that PaymentsActionStateManager reports only
 * when an action that is already pending is set pending again. The second test turns on Verbose
 * console logging with a debuggable application registered with the SDK, then reads the output
 * back through Robolectric's ShadowLog. The @After method undoes both settings so that later tests
 * do not inherit them.
 */
package com.selviren.mobile.sdk.core.payments

import android.content.pm.ApplicationInfo
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.constants.PaymentsActions
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.ConsoleLogger
import com.selviren.mobile.sdk.core.log.ConsoleLoggerModifier
import com.selviren.mobile.sdk.core.log.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {

    @After
    fun restoreLogging() {
        // Puts the level back to its default with the MERCHANT modifier, undoing the Verbose level
        // that the second test sets.
        Logger.setLoggingLevel(KlarnaLoggingLevel.default, ConsoleLoggerModifier.MERCHANT)
        // Clears the application that the second test registered.
        KlarnaMobileSDKCommon.application = null
    }

    @Test
    fun messagesCarryTheirActionAndParams() {
        val json = """{"order":1}"""
        // The load message carries session data twice: as Base64 of the JSON's bytes and as the
        // raw string. For {"order":1}, sessionData is that Base64 text and sessionDataString is
        // {"order":1} itself.
        val encoded = Base64.getEncoder().encodeToString(json.toByteArray())
        val load = PaymentsWebViewMessage.createLoadMessage(null, "pay_now", json)
        assertEquals("actionToComponent", load.action)
        assertEquals("KlarnaPaymentsWrapper", load.component)
        assertEquals(
            mapOf("actionType" to "load", "paymentMethodCategories" to "pay_now", "sessionData" to encoded, "sessionDataString" to json),
            load.params
        )
        assertEquals(
            mapOf("actionType" to "initialize", "clientToken" to "token", "returnUrl" to "app://return"),
            PaymentsWebViewMessage.createInitializeMessage("token", "app://return").params
        )
        assertEquals(
            mapOf("actionType" to "loadPaymentReview", "paymentMethodCategories" to "pay_later"),
            PaymentsWebViewMessage.createLoadPaymentReviewMessage("pay_later").params
        )
        // No session data travels as "null"; autoFinalize is sent only when given.
        val authorize = PaymentsWebViewMessage.createAuthorizeMessage(null, "pay_now", null, null).params
        assertEquals(
            mapOf("actionType" to "authorize", "paymentMethodCategories" to "pay_now", "sessionData" to "null", "sessionDataString" to "null"),
            authorize
        )
        // When autoFinalize is given, it is sent as its string form, so false becomes "false".
        assertEquals("false", PaymentsWebViewMessage.createAuthorizeMessage(null, "pay_now", json, false).params["autoFinalize"])
        // Only the action type is checked for reauthorize and finalize.
        assertEquals("reauthorize", PaymentsWebViewMessage.createReauthorizeMessage(null, "pay_now", json).params["actionType"])
        assertEquals("finalize", PaymentsWebViewMessage.createFinalizeMessage(null, "pay_now", json).params["actionType"])
    }

    @Test
    fun onlyASecondCallWhilePendingIsReported() {
        val application = RuntimeEnvironment.getApplication()
        // The lines this test expects are read with a debuggable application registered with the
        // SDK and the Verbose level set below.
        application.applicationInfo.flags = application.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        KlarnaMobileSDKCommon.application = application
        Logger.setLoggingLevel(KlarnaLoggingLevel.Verbose, ConsoleLoggerModifier.MERCHANT)
        // A root component with no parent. Its analytics logger uses session "session-1", which
        // lets reports pick out the analytics line.
        val root = object : SdkComponent {
            override var parentComponent: SdkComponent? = null
            override val analyticsManager = AnalyticsManager(this, AnalyticLogger.create(this, "session-1"))
        }
        val manager = PaymentsActionStateManager(root)
        // Clears ShadowLog, applies one state change, then returns just the lines that this change
        // produced.
        fun reports(action: PaymentsActions, state: PaymentsActionState): List<String> {
            ShadowLog.clear()
            manager.updateActionState(action, state)
            // Other tests' background work may still log; only this manager's lines and session count.
            return ShadowLog.getLogsForTag(ConsoleLogger.TAG).map { it.msg }
                .filter { it.startsWith("PaymentsActionStateManager: ") || it.contains("sessionId: session-1") }
        }

        // The first PENDING for an action reports nothing.
        assertEquals(emptyList<String>(), reports(PaymentsActions.LOAD_PAYMENT_REVIEW, PaymentsActionState.PENDING))
        // Setting PENDING again while the action is still pending gives two lines: the manager's
        // warning, then the analytics event.
        val pendingAgain = reports(PaymentsActions.LOAD_PAYMENT_REVIEW, PaymentsActionState.PENDING)
        assertEquals(2, pendingAgain.size)
        assertEquals(
            "PaymentsActionStateManager: Klarna's loadPaymentReview() method was called multiple times while its result is pending.",
            pendingAgain[0]
        )
        // The analytics line names the event, its level and the session.
        assertTrue(pendingAgain[1], pendingAgain[1].contains("paymentActionRequestPending (Info), sessionId: session-1"))
        // The event's params carry the action's enum name.
        assertTrue(pendingAgain[1], pendingAgain[1].contains("{action=LOAD_PAYMENT_REVIEW}"))
        // A repeated PENDING leaves the state at PENDING.
        assertEquals(PaymentsActionState.PENDING, manager.getActionState(PaymentsActions.LOAD_PAYMENT_REVIEW))
        // Going from PENDING to IDLE reports nothing.
        assertEquals(emptyList<String>(), reports(PaymentsActions.LOAD_PAYMENT_REVIEW, PaymentsActionState.IDLE))
        // State is kept per action, so AUTHORIZE's first PENDING is silent even though another
        // action was pending earlier.
        assertEquals(emptyList<String>(), reports(PaymentsActions.AUTHORIZE, PaymentsActionState.PENDING))
        // The IDLE state from before is kept for LOAD_PAYMENT_REVIEW.
        assertEquals(PaymentsActionState.IDLE, manager.getActionState(PaymentsActions.LOAD_PAYMENT_REVIEW))
    }
}
