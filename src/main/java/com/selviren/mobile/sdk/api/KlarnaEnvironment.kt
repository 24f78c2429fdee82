package com.selviren.mobile.sdk.api

import com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigEnvironment

/**
 * The backend environment a component works against.
 *
 * @property value the environment as the configuration's endpoint tables name it; null for
 * [DEMO], which has no entries there
 */
enum class KlarnaEnvironment(val value: ConfigEnvironment?) {
    PRODUCTION(ConfigEnvironment("production")),
    /**
     * DEMO has no configuration value, so anything that looks up endpoints by value gets null for
     * it.
     */
    DEMO(null),
    PLAYGROUND(ConfigEnvironment("playground")),
    STAGING(ConfigEnvironment("staging"));

    /**
     * This is a getter with no stored state, so every read returns PRODUCTION.
     */
    companion object {

        /**
         * The environment of a component that is given none.
         */
        val default: KlarnaEnvironment
            get() = PRODUCTION
    }
}
