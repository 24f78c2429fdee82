/*
 * Keeps the older OSM environment name usable while pointing callers to the shared type.
 */
package com.selviren.mobile.sdk.api.osm

import com.selviren.mobile.sdk.api.KlarnaEnvironment

/**
 * Deprecated alias of [KlarnaEnvironment].
 */
@Deprecated(
    "Use KlarnaEnvironment instead.",
    ReplaceWith("com.selviren.mobile.sdk.api.KlarnaEnvironment")
)
/**
 * As a typealias rather than a subclass, values pass freely between both names.
 */
typealias KlarnaOSMEnvironment = KlarnaEnvironment
