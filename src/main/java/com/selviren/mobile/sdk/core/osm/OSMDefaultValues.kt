/*
 * Supplies fallback values for the placement client: DEMO environment, EU region, LIGHT theme and
 * the "en-US" locale. The first three are read through public getters backed by private fields,
 * and the locale is a public constant.
 */
package com.selviren.mobile.sdk.core.osm

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaTheme

object OSMDefaultValues {

    val defaultEnvironment: KlarnaEnvironment
        get() = DEFAULT_ENVIRONMENT
    val defaultRegion: KlarnaRegion
        get() = DEFAULT_REGION
    val defaultTheme: KlarnaTheme
        get() = DEFAULT_THEME
    const val DEFAULT_LOCALE = "en-US"

    private val DEFAULT_ENVIRONMENT = KlarnaEnvironment.DEMO
    private val DEFAULT_REGION = KlarnaRegion.EU
    private val DEFAULT_THEME = KlarnaTheme.LIGHT
}
