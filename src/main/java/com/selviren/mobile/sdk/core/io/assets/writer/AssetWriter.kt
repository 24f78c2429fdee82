package com.selviren.mobile.sdk.core.io.assets.writer

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.base.AssetData
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Persists an asset to its file in the app's files folder, replacing the previous copy.
 */
abstract class AssetWriter<T>(
    parentComponent: SdkComponent?,
    @Suppress("UNUSED_PARAMETER") parser: AssetParser<T>,
    private val assetName: KlarnaAssetName
) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Error key sent when the asset cannot be written.
     */
    abstract val errorMessage: String

    /**
     * Writes the asset's string form to its file.
     * @return true when the file was written.
     */
    fun write(data: AssetData<T>): Boolean {
        try {
            // A false result from writeText is reported as a missing files folder rather than a
            // write failure.
            if (FileWriter.writeText(FileWriter.findFile(assetName.fileName), data.asString)) {
                return true
            }
            reportError("No files folder to write ${assetName.fileName} to")
        } catch (e: Throwable) {
            // Every failure is logged, reported and turned into false, so callers never see an
            // exception from here.
            reportError("Failed to write ${assetName.fileName}: ${e.message}")
        }
        return false
    }

    private fun reportError(message: String) {
        logError(message)
        sendAnalyticsEvent(createErrorEvent(errorMessage, message))
    }
}
