package com.selviren.mobile.sdk.core.analytics.model

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * An analytics event as it is logged.
 *
 * @property name - the name the event is logged under
 * @property level - whether the event tells of a failure
 * @property sessionId - the analytics session the event belongs to, null when it has none
 * @property params - the key/value pairs added to the event itself
 * @property payloads - the entries of the event's payloads, one map per payload type
 */
internal class AnalyticsEvent(
    val name: String,
    val level: Analytics.Level,
    val sessionId: String?,
    val params: Map<String, String?>,
    val payloads: Map<String, Map<String, String?>>
) {

    /**
     * Collects the params and payloads of an event until it is logged. Every method returns the
     * builder, so calls can be chained.
     */
    internal class Builder(private val name: String, private val level: Analytics.Level) {

        /**
         * A later value under the same key replaces the earlier one, and null values are kept.
         * build() copies this map, so an event already built does not change with the builder.
         */
        private val params = mutableMapOf<String, String?>()

        /**
         * Keyed by payload type. build() copies each inner map as well.
         */
        private val payloads = mutableMapOf<String, MutableMap<String, String?>>()

        /**
         * Payloads of the same type share one map, where a later entry replaces an earlier one
         * under the same key.
         */
        fun withPayload(payload: AnalyticsPayload): Builder = apply {
            payloads.getOrPut(payload.type) { mutableMapOf() }.putAll(payload.toMap())
        }

        /**
         * Applied in list order, so when two payloads share a type and key, the last one's value
         * wins.
         */
        fun withPayloads(payloads: List<AnalyticsPayload>): Builder = apply {
            payloads.forEach { withPayload(it) }
        }

        fun withParam(param: Pair<String, String?>): Builder = apply {
            params[param.first] = param.second
        }

        /**
         * A given param replaces an existing one under the same key.
         */
        fun withParams(params: Map<String, String?>): Builder = apply {
            this.params.putAll(params)
        }

        /**
         * Records the class of the view the event is about, under the "view" key.
         */
        fun withView(view: Any?): Builder = withParam("view" to view?.javaClass?.name)

        /**
         * @param sessionId - the session the event is logged in, or null for none
         */
        fun build(sessionId: String?): AnalyticsEvent =
            AnalyticsEvent(name, level, sessionId, params.toMap(), payloads.mapValues { it.value.toMap() })
    }
}
