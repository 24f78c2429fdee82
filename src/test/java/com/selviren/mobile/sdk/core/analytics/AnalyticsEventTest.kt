/*
 * Tests building analytics events and where they are logged. Events come from an event constant
 * and are built with merged payloads and params; error events carry their message in params at
 * Error level. The second test makes the app debuggable and logging verbose so that event lines
 * reach the log. A root component owns an AnalyticsManager with a session id, and a child reaches
 * it through parentComponent. Global logging level and application are reset after each test.
 */
package com.selviren.mobile.sdk.core.analytics

import android.content.pm.ApplicationInfo
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.analytics.model.payload.DebugClassPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutViewAttachedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutViewInitializedPayload
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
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

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventTest {

    @After
    fun restoreLogging() {
        // Both are global, so leaving them set would change what later tests print.
        Logger.setLoggingLevel(KlarnaLoggingLevel.default, ConsoleLoggerModifier.MERCHANT)
        KlarnaMobileSDKCommon.application = null
    }

    @Test
    fun buildsEventsWithMergedPayloadsAndErrors() {
        // build(null) builds without any component.
        val event = createAnalyticsEvent(Analytics.Event.KCO_VIEW_ATTACHED)
            .withPayload(CheckoutViewAttachedPayload("view-1"))
            .withPayload(CheckoutViewInitializedPayload("app://return", KlarnaResourceEndpoint.ALTERNATIVE_2, "view-2"))
            .withPayload(DebugClassPayload("Caller"))
            .withParam("loggedFrom" to "Test")
            .build(null)
        // The constant becomes the camel-case name "kcoViewAttached" at Info level.
        assertEquals("kcoViewAttached", event.name)
        assertEquals(Analytics.Level.Info, event.level)
        assertEquals(mapOf("loggedFrom" to "Test"), event.params)
        // Payloads of one type share a map, where the later "instanceId" wins.
        assertEquals(
            mapOf(
                "checkout" to mapOf("instanceId" to "view-2", "returnUrl" to "app://return", "resourceEndpoint" to "ALTERNATIVE_2"),
                "debugClass" to mapOf("className" to "Caller")
            ),
            event.payloads
        )

        val error = createErrorEvent("sdkNotAvailable", "Klarna SDK is not available.").build(null)
        assertEquals("sdkNotAvailable", error.name)
        assertEquals(Analytics.Level.Error, error.level)
        // The message is kept under "errorMessage" in params, not in payloads.
        assertEquals(mapOf("errorMessage" to "Klarna SDK is not available."), error.params)
    }

    @Test
    fun logsEventsInTheSessionOfTheRootsManager() {
        val application = RuntimeEnvironment.getApplication()
        // Debug-level output needs a debuggable app that is known through the application handed
        // in below.
        application.applicationInfo.flags = application.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        KlarnaMobileSDKCommon.application = application
        Logger.setLoggingLevel(KlarnaLoggingLevel.Verbose, ConsoleLoggerModifier.MERCHANT)

        val root = object : SdkComponent {
            override var parentComponent: SdkComponent? = null
            // This manager logs under session-1.
            override val analyticsManager = AnalyticsManager(this, AnalyticLogger.create(this, "session-1"))
        }
        val child = object : SdkComponent {
            override var parentComponent: SdkComponent? = root
        }
        // The child has no manager of its own; the event is logged in the root's session.
        child.sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.KCO_API_RESUME))
        // Without a component the event is dropped; the logger's own path logs it with no session.
        null.sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.KCO_API_SUSPEND))
        AnalyticLogger.logEvent(createErrorEvent("sdkNotAvailable", null))

        // Other tests' background work may still log events of its own session; only these sessions count.
        val lines = ShadowLog.getLogs().map { it.msg }
            .filter { it.contains("Analytics event") && (it.contains("sessionId: session-1") || it.contains("sessionId: null")) }
        // Two lines: the event sent with no component produced none, leaving resume first and the
        // directly logged error second.
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].contains("kcoApiResume (Info), sessionId: session-1"))
        assertTrue(lines[1], lines[1].contains("sdkNotAvailable (Error), sessionId: null"))
    }
}
