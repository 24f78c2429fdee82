package com.selviren.mobile.sdk.api

import com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigRegion

/**
 * The data center region a component works against.
 *
 * @property value the region as the configuration's endpoint tables name it
 */
enum class KlarnaRegion(val value: ConfigRegion) {
    /**
     * The value strings must match the region names in the configuration's endpoint tables.
     */
    EU(ConfigRegion("eu")),
    NA(ConfigRegion("na")),
    OC(ConfigRegion("oc"));

    companion object {

        /**
         * The region of a component that is given none.
         */
        val default: KlarnaRegion
            get() = EU
    }
}
