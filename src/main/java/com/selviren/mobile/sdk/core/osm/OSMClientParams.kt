package com.selviren.mobile.sdk.core.osm

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaTheme

/**
 * Data class used to store parameters necessary for the client to use the SDK.
 */
data class OSMClientParams(
    var clientId: String?,
    var placementKey: String?,
    var locale: String,
    var purchaseAmount: Long?,
    var environment: KlarnaEnvironment?,
    var region: KlarnaRegion?,
    var theme: KlarnaTheme
)
