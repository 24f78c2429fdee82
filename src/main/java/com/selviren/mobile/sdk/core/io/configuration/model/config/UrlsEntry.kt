package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.google.gson.annotations.SerializedName
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl

/**
 * The URLs listed under one name of an endpoint table.
 */
data class UrlsEntry(
    @SerializedName("name")
    val name: String?,
    @SerializedName("urls")
    val urls: List<UrlData>?
)

/**
 * One URL of an entry, for the alternative, environment and region it names. A key left out
 * of the table is null and matches only a null key.
 */
data class UrlData(
    @SerializedName("alternative")
    val alternative: String?,
    @SerializedName("environment")
    val environment: String?,
    @SerializedName("region")
    val region: String?,
    @SerializedName("endpoint")
    val endpoint: EndPointUrl?
)

/**
 * The entry listed under [name].
 */
fun List<UrlsEntry>.findUrls(name: String): UrlsEntry? = firstOrNull { it.name == name }

/**
 * The first URL whose alternative, environment and region are the given ones; null when none
 * is, and the caller then uses its own fallback.
 */
fun List<UrlData>.findUrl(
    alternative: ConfigAlternative?,
    environment: ConfigEnvironment?,
    region: ConfigRegion?
): UrlData? = firstOrNull {
    // A null argument matches only URLs that leave that key out, never any value. For example,
    // region null finds only URLs without a region. When keys repeat, the first match wins.
    it.alternative == alternative?.name &&
        it.environment == environment?.configName &&
        it.region == region?.configName
}
