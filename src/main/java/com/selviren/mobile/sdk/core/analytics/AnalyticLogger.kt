package com.selviren.mobile.sdk.core.analytics

import com.selviren.mobile.sdk.core.analytics.model.AnalyticsEvent
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.util.RandomUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Writes analytics events to the SDK's log: each event's name and level, the session id, its
 * params and its payloads. The line is logged as coming from the component that owns this logger.
 *
 * @property sessionId - the session every event of this logger is logged in
 */
internal class AnalyticLogger private constructor(
    parentComponent: SdkComponent?,
    val sessionId: String?
) : SdkComponent {

    /**
     * Held weakly, so the logger does not keep its component alive.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Logs the event in this logger's session.
     */
    fun logEvent(analyticsEvent: AnalyticsEvent.Builder) {
        // When the parent was collected or never given, the line is logged as coming from this
        // logger instead.
        write(parentComponent ?: this, analyticsEvent.build(sessionId))
    }

    companion object {

        /**
         * Creates the logger of a component. Each logger starts a new session unless a session id
         * is given; a null session id logs events without one.
         */
        fun create(parentComponent: SdkComponent?, sessionId: String? = RandomUtil.generateRandomUuid().toString()): AnalyticLogger {
            // The default draws a fresh random UUID on each call, so two loggers created without a
            // session id never share one.
            return AnalyticLogger(parentComponent, sessionId)
        }

        /**
         * Logs an event that no component sends, for example while the SDK is not available. It
         * belongs to no session.
         */
        fun logEvent(analyticsEvent: AnalyticsEvent.Builder) {
            // Logged as coming from the companion object, with a null session id.
            write(this, analyticsEvent.build(null))
        }

        private fun write(from: Any, event: AnalyticsEvent) {
            from.logDebug(
                "Analytics event ${event.name} (${event.level}), sessionId: ${event.sessionId}, " +
                    "params: ${event.params}, payloads: ${event.payloads}"
            )
        }
    }
}
