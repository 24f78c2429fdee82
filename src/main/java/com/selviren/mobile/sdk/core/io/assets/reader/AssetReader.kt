package com.selviren.mobile.sdk.core.io.assets.reader

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.base.AssetData
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Reads an asset back from its file in the app's files folder.
 */
abstract class AssetReader<T>(
    parentComponent: SdkComponent?,
    private val parser: AssetParser<T>,
    private val assetName: KlarnaAssetName
) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Error key sent when the file's content cannot be parsed into the asset.
     */
    abstract val assetErrorMessage: String

    /**
     * Error key sent when the file cannot be read.
     */
    abstract val fileErrorMessage: String

    /**
     * Reads and parses the persisted file.
     * @return the asset, or null when there is no file or it cannot be read or parsed.
     */
    fun read(): AssetData<T>? {
        // No file yet, as before the first successful fetch, is not an error and sends no event.
        val file = FileReader.findFile(assetName.fileName) ?: return null
        val text = try {
            FileReader.readText(file)
        } catch (e: Throwable) {
            reportError(fileErrorMessage, "Failed to read ${file.name}: ${e.message}")
            return null
        } ?: return null
        // A parse failure is reported, but the caller sees only null, just as for a missing file.
        val data = parser.toAssetData(text)
        if (data == null) {
            reportError(assetErrorMessage, "Failed to parse ${file.name}")
        }
        return data
    }

    private fun reportError(name: String, message: String) {
        logError(message)
        sendAnalyticsEvent(createErrorEvent(name, message))
    }
}
