package com.selviren.mobile.sdk.core.analytics.model.payload

/**
 * A null className is still reported, as the "className" key mapped to a null value.
 */
internal data class DebugClassPayload(val className: String?) : AnalyticsPayload {

    internal companion object {

        /**
         * Creates an instance [DebugClassPayload]
         * @param className - the classname for which to create the payload
         */
        internal fun create(className: String?) = DebugClassPayload(className)
    }

    override val type: String = "debugClass"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("className" to className)
    }
}
