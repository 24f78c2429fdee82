/*
 * Keeps the older OSM theme name usable while pointing callers to the shared type.
 */
package com.selviren.mobile.sdk.api.osm

import com.selviren.mobile.sdk.api.KlarnaTheme

/**
 * Deprecated alias of [KlarnaTheme].
 */
@Deprecated(
    "Use KlarnaTheme instead.",
    ReplaceWith("com.selviren.mobile.sdk.api.KlarnaTheme")
)
/**
 * Both names denote one type, so no conversion is ever needed.
 */
typealias KlarnaOSMTheme = KlarnaTheme
