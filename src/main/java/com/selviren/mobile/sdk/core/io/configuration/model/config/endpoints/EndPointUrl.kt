package com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints

import com.google.gson.annotations.SerializedName

/**
 * An endpoint of the configuration. The hostname carries ":port" when the port is not the
 * protocol's default; the path is empty or starts with "/".
 */
data class EndPointUrl(
    @SerializedName("protocol")
    val protocol: String?,
    @SerializedName("hostname")
    val hostname: String?,
    @SerializedName("path")
    val path: String?
)

/**
 * The endpoint as a URL, e.g. "https://host.example/path".
 */
fun EndPointUrl.toUrlString(): String = "$protocol://$hostname${path.orEmpty()}"
