package com.selviren.mobile.sdk.core.analytics.model.payload

import com.selviren.mobile.sdk.core.javascript.Message

/**
 * A wrapper for a [Message] serving as an [AnalyticsPayload]
 *
 * @property action - the action received in the [Message].
 * @property payload - the key/value pairs as received in the [Message].
 */
internal data class MessagePayload(val action: String?, val payload: Map<String, String>?) : AnalyticsPayload {

    internal companion object {

        /**
         * Wraps a [Message] into a [MessagePayload]
         *
         * @param message - the [Message] to convert
         * @return [MessagePayload] - the converted payload
         */
        internal fun fromMessage(message: Message?): MessagePayload {
            // A null message gives a payload whose action and payload are both null.
            return MessagePayload(action = message?.action, payload = message?.payload)
        }
    }

    override val type: String = "message"

    override fun toMap(): MutableMap<String, String?> {
        val payloadMap = mutableMapOf<String, String?>("action" to action)
        // Each payload entry is flattened into its own "payload_"-prefixed key
        if (payload?.isNotEmpty() == true) {
            payload.forEach {
                // A payload entry keyed "action" becomes "payload_action", so it can never
                // overwrite the top-level action entry.
                payloadMap["payload_${it.key}"] = it.value
            }
        } else {
            // An empty or null payload leaves a single "payload" key set to null, so the map still
            // shows that nothing was received.
            payloadMap["payload"] = null
        }
        return payloadMap
    }
}
