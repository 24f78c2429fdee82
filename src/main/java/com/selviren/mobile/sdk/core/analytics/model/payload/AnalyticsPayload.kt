package com.selviren.mobile.sdk.core.analytics.model.payload

/**
 * Data attached to an analytics event. An event groups the entries of its payloads by [type].
 */
internal interface AnalyticsPayload {

    /**
     * The name this payload's entries are grouped under in an event.
     */
    val type: String

    /**
     * The entries of this payload; a null value is logged as null, not left out.
     */
    fun toMap(): Map<String, String?>
}
