package com.selviren.mobile.sdk.core.analytics

import com.selviren.mobile.sdk.core.analytics.model.AnalyticsEvent
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * The analytics of a component tree, held by its root: the events of every component below are
 * logged through [analyticLogger], in its session.
 */
class AnalyticsManager internal constructor(
    parentComponent: SdkComponent?,
    private val analyticLogger: AnalyticLogger
) : SdkComponent {

    /**
     * Held weakly, like every component's parent in this tree.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * The id of the session the events are logged in; null when the logger was given none.
     */
    internal val sessionId: String?
        get() = analyticLogger.sessionId

    /**
     * Every event goes to the one logger, so all events of the tree carry the same session id.
     */
    internal fun logEvent(event: AnalyticsEvent.Builder) {
        analyticLogger.logEvent(event)
    }
}
