package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.google.gson.annotations.SerializedName

/**
 * The configuration's endpoint tables, for the APIs and for the assets, and its feature toggles.
 */
data class Configuration(
    @SerializedName("apis")
    val apis: List<UrlsEntry>?,
    @SerializedName("assets")
    val assets: List<UrlsEntry>?,
    @SerializedName("featureToggles")
    val featureToggles: FeatureToggles?
)
