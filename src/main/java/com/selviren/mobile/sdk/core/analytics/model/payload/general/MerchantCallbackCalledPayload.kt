package com.selviren.mobile.sdk.core.analytics.model.payload.general

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * A call the SDK made to one of the merchant's callbacks.
 *
 * @property interfaceName - the name of the callback interface
 * @property methodName - the method called on it
 * @property value - what the method was given, such as an error's name or an event's action
 */
internal data class MerchantCallbackCalledPayload(
    val interfaceName: String,
    val methodName: String,
    val value: String?
) : AnalyticsPayload {

    internal companion object {

        /**
         * @param interfaceName - the callback interface, logged by its class name
         */
        fun create(interfaceName: Class<*>, methodName: String, value: String? = null): MerchantCallbackCalledPayload {
            // Class.name is the binary name, e.g. "Outer$Callback" for a nested interface.
            return MerchantCallbackCalledPayload(interfaceName.name, methodName, value)
        }
    }

    /**
     * Shares "merchantCallback" with MerchantCallbackInstancePayload, so within one event their
     * "interfaceName" entries replace each other.
     */
    override val type: String = "merchantCallback"

    override fun toMap(): MutableMap<String, String?> {
        // "value" is present even when null.
        return mutableMapOf("interfaceName" to interfaceName, "methodName" to methodName, "value" to value)
    }
}
