package com.selviren.mobile.sdk.core.di

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.AnalyticsEvent

/**
 * Starts the event [event]; params and payloads are added to the returned builder.
 */
internal fun createAnalyticsEvent(event: Analytics.Event): AnalyticsEvent.Builder {
    // Every event started here is at Info level. Errors go through createErrorEvent.
    return AnalyticsEvent.Builder(event.eventName, Analytics.Level.Info)
}

/**
 * Starts an error event named [name]; the message goes in its "errorMessage" param.
 */
internal fun createErrorEvent(name: String, message: String?): AnalyticsEvent.Builder {
    // The param is set even when the message is null.
    return AnalyticsEvent.Builder(name, Analytics.Level.Error).withParam("errorMessage" to message)
}

/**
 * Logs the event through the analytics manager of this component's tree. The event is dropped
 * when there is no component or no manager above it.
 */
internal fun SdkComponent?.sendAnalyticsEvent(event: AnalyticsEvent.Builder) {
    // No other path logs the event, so it is lost without a trace when the lookup ends in null.
    this?.analyticsManager?.logEvent(event)
}
