package com.selviren.mobile.sdk.core.io.osm.configuration

import com.google.gson.annotations.SerializedName

/**
 * Placement returned by the OSM endpoint: the content to show and the URL to call once it is shown.
 */
internal data class PlacementConfig(
    val content: PlacementConfigContent?,
    @SerializedName("impression_url")
    val impressionUrl: String?
)
