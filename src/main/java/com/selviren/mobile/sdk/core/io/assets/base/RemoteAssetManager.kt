package com.selviren.mobile.sdk.core.io.assets.base

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import okhttp3.Request

/**
 * An [AssetManager] whose asset is also fetched from the URL the subclass resolves. A fetched
 * copy replaces the persisted one and its precondition is kept by the preconditions manager; a
 * failed fetch leaves the persisted copy as it is.
 */
abstract class RemoteAssetManager<T>(parentComponent: SdkComponent?) : AssetManager<T>(parentComponent) {

    /**
     * Keeps the precondition of the last fetched copy.
     */
    abstract var preconditionsManager: AssetManager<Precondition>?

    /**
     * Error key sent when the fetch fails.
     */
    abstract val fetchFailureMessage: String

    /**
     * Event sent when a new copy has been fetched.
     */
    abstract val fetchEvent: Analytics.Event

    /**
     * Event sent when the fetched copy has been persisted.
     */
    abstract val updateEvent: Analytics.Event

    /**
     * The URL the asset is fetched from.
     */
    abstract fun getResolveUrl(): String

    /**
     * Looks up the URL listed under [urlName] in the configuration's asset table for the
     * component's resource endpoint alternative, environment and region.
     * @return the URL, or null when the configuration lists none.
     */
    protected fun findAssetUrl(configFile: ConfigFile?, urlName: String): String? {
        // A null anywhere along the configuration's chain gives null, so callers fall back to
        // their built-in URL.
        return configFile?.configuration?.assets?.findUrls(urlName)?.urls?.findUrl(
            alternative = klarnaComponent?.resourceEndpoint?.alternative,
            environment = klarnaComponent?.environment?.value,
            region = klarnaComponent?.region?.value
        )?.endpoint?.toUrlString()
    }

    /**
     * Fetches the asset, blocking the calling thread. The entity tag of the persisted copy is sent
     * along, so a 304 answer keeps that copy. A new copy is persisted with its precondition.
     * @return the asset after the fetch: the new copy, or the persisted one when nothing new came.
     */
    fun fetchAsset(): T? {
        // Read before the fetch so that every failure path can hand back the copy that was there
        // before.
        val persisted = getAsset()
        try {
            val url = getResolveUrl()
            val request = Request.Builder().url(url)
            val eTag = preconditionsManager?.getAsset()?.eTag
            // The tag is sent only when a persisted copy exists, since a 304 with nothing
            // persisted would leave no asset to return.
            if (persisted != null && eTag != null) {
                request.header("If-None-Match", eTag)
            }
            // Falls back to the shared client when this component has no network manager.
            val client = networkManager?.client() ?: NetworkManager.client(this)
            // use closes the response on every return inside the block, including the early ones.
            client.newCall(request.build()).execute().use { response ->
                if (response.code == 304) {
                    return persisted
                }
                // An OkHttp body can be read only once, so it is read here and kept.
                val body = response.body?.string()
                if (!response.isSuccessful || body == null) {
                    reportError(fetchFailureMessage, "Failed to fetch $url, status: ${response.code}")
                    return persisted
                }
                val data = parser.toAssetData(body)
                if (data == null) {
                    reportError(fetchFailureMessage, "Failed to parse the asset fetched from $url")
                    return persisted
                }
                sendAnalyticsEvent(createAnalyticsEvent(fetchEvent))
                // When the write fails, the precondition is left alone, so the old tag stays
                // paired with the old copy.
                if (!updateAsset(data)) {
                    return persisted
                }
                // A response without an ETag header stores a null tag, so the next fetch sends no
                // If-None-Match.
                preconditionsManager?.let { manager ->
                    manager.parser.serializeToAssetData(Precondition(response.header("ETag")))?.let { manager.updateAsset(it) }
                }
                sendAnalyticsEvent(createAnalyticsEvent(updateEvent))
                return data.data
            }
        } catch (e: Throwable) {
            // Any Throwable, from a malformed URL to a network error, falls back to the persisted
            // copy.
            reportError(fetchFailureMessage, "Failed to fetch ${assetName.fileName}: ${e.message}")
            return persisted
        }
    }
}
