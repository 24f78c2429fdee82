package com.selviren.mobile.sdk.api

import com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigAlternative

/**
 * Which set of the configuration's endpoints a component loads its resources from.
 *
 * @property alternative the set as the configuration's endpoint tables name it
 */
enum class KlarnaResourceEndpoint(val alternative: ConfigAlternative) {
    /**
     * The alternative strings must match the configuration's set names. Analytics logs the
     * constant name, so renaming a constant changes only the logs.
     */
    ALTERNATIVE_1(ConfigAlternative("alternative1")),
    ALTERNATIVE_2(ConfigAlternative("alternative2"));

    companion object {

        /**
         * The resource endpoint of a component that is given none.
         */
        val default: KlarnaResourceEndpoint
            get() = ALTERNATIVE_1
    }
}
