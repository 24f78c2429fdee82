package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.google.gson.annotations.SerializedName

/**
 * Features the configuration turns on or off, and the URLs hybrid integrations must not load.
 */
data class FeatureToggles(
    @SerializedName("osm")
    val osm: FeatureToggle?,
    @SerializedName("cardScanning")
    val cardScanning: FeatureToggle?,
    @SerializedName("blacklistUrls")
    val blacklistUrls: ArrayList<String>?
)

/**
 * Enabled is null when the configuration leaves the field out.
 */
data class FeatureToggle(
    @SerializedName("enabled")
    val enabled: Boolean?
)
