/*
 * Keeps the older OSM region name usable while pointing callers to the shared type.
 */
package com.selviren.mobile.sdk.api.osm

import com.selviren.mobile.sdk.api.KlarnaRegion

/**
 * Deprecated alias of [KlarnaRegion].
 */
@Deprecated(
    "Use KlarnaRegion instead.",
    ReplaceWith("com.selviren.mobile.sdk.api.KlarnaRegion")
)
/**
 * Both names denote one type, so no conversion is ever needed.
 */
typealias KlarnaOSMRegion = KlarnaRegion
