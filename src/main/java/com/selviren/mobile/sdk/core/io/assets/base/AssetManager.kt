package com.selviren.mobile.sdk.core.io.assets.base

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.io.assets.reader.AssetReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Base of the managers of persisted assets: loads the copy persisted in the app's files folder,
 * parses it and hands it out. The subclass names the asset, its parser, reader and writer, and
 * the event and error key reported on load.
 */
abstract class AssetManager<T>(parentComponent: SdkComponent?) : SdkComponent {

    /**
     * Held weakly, so the manager does not keep its parent alive.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    abstract var assetName: KlarnaAssetName

    abstract var parser: AssetParser<T>

    abstract var writer: AssetWriter<T>

    abstract var reader: AssetReader<T>

    /**
     * Event sent when the persisted copy has been loaded.
     */
    abstract val loadedEvent: Analytics.Event

    /**
     * Error key sent when loading the persisted copy throws.
     */
    abstract val loadFailureMessage: String

    /**
     * The asset in memory: the persisted copy once loaded, or the last one written.
     */
    @Volatile
    private var assetData: AssetData<T>? = null

    /**
     * Returns the asset, reading the persisted copy when none is in memory yet. Null when there
     * is no persisted copy or it cannot be read.
     */
    fun getAsset(): T? {
        // Once an asset is in memory, the file is never read again, even if it changes on disk.
        assetData?.let { return it.data }
        // Any Throwable from reading is reported under loadFailureMessage and never thrown. The
        // call then returns whatever is in memory, null if nothing is.
        try {
            // A null read means there is no persisted copy. Nothing is kept or sent, so the next
            // call tries the file again.
            reader.read()?.let {
                assetData = it
                sendAnalyticsEvent(createAnalyticsEvent(loadedEvent))
            }
        } catch (e: Throwable) {
            reportError(loadFailureMessage, "Failed to load persisted ${assetName.fileName}: ${e.message}")
        }
        return assetData?.data
    }

    /**
     * Writes the asset to its file through the writer and, when written, keeps it in memory.
     * @return true when the asset was written.
     */
    fun updateAsset(data: AssetData<T>): Boolean {
        // A failed write leaves the in-memory copy as it was, so getAsset keeps returning the
        // older asset.
        val written = writer.write(data)
        if (written) {
            assetData = data
        }
        return written
    }

    /**
     * Logs the error and sends it as an error event under [name].
     */
    internal fun reportError(name: String, message: String) {
        // Logged locally as well, so the error is seen even when no analytics manager is above.
        logError(message)
        sendAnalyticsEvent(createErrorEvent(name, message))
    }
}
