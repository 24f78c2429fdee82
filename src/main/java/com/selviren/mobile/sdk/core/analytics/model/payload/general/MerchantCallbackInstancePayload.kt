package com.selviren.mobile.sdk.core.analytics.model.payload.general

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

/**
 * A merchant callback that was set or removed.
 *
 * @property interfaceName - the name of the callback interface
 */
internal data class MerchantCallbackInstancePayload(val interfaceName: String) : AnalyticsPayload {

    internal companion object {

        /**
         * @param interfaceName - the callback interface, logged by its class name
         */
        fun create(interfaceName: Class<*>): MerchantCallbackInstancePayload {
            // Class.name is the binary name, with "$" before a nested interface's name.
            return MerchantCallbackInstancePayload(interfaceName.name)
        }
    }

    /**
     * Same type as MerchantCallbackCalledPayload. In one event, the later payload's
     * "interfaceName" wins.
     */
    override val type: String = "merchantCallback"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf("interfaceName" to interfaceName)
    }
}
