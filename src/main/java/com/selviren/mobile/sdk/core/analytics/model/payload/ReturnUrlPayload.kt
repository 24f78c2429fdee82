/*
 * Turns a return URL into a one-entry analytics payload grouped under returnUrl.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload

/**
 * The return URL a component was given.
 */
internal data class ReturnUrlPayload(val returnUrl: String?) : AnalyticsPayload {

    internal companion object {

        fun create(returnUrl: String?): ReturnUrlPayload {
            return ReturnUrlPayload(returnUrl)
        }
    }

    override val type: String = "returnUrl"

    /**
     * A null URL is kept as a null entry, not dropped.
     */
    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("returnUrl" to returnUrl)
    }
}
