/*
 * Loads and keeps the KP wrapper page as a remote string asset. StringParser turns raw content
 * into a string, and KpWrapperReader and KpWrapperWriter persist it under the KpWrapper asset
 * name. A KpWrapperPreconditionsManager is attached as this manager's precondition source. Every
 * construction calls getAsset() at once, and getResolveUrl picks the download URL from the config
 * asset by endpoint alternative, environment and region. The companion keeps the first manager
 * built as a shared instance for obtainInstance and also exposes the wrapper file's on-disk path.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetManager
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.base.RemoteAssetManager
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.preconditions.KpWrapperPreconditionsManager
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.io.assets.parser.StringParser
import com.selviren.mobile.sdk.core.io.assets.reader.AssetReader
import com.selviren.mobile.sdk.core.io.assets.reader.KpWrapperReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.io.assets.writer.KpWrapperWriter
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.log.logError
import java.io.File

/**
 * Handles all operations related to the KP wrapper.
 */
internal class KpWrapperManager private constructor(parentComponent: SdkComponent?) :
    RemoteAssetManager<String>(parentComponent) {

    override var assetName: KlarnaAssetName = KlarnaAssetName.KpWrapper

    override var parser: AssetParser<String> = StringParser(this)

    /**
     * Property initializers run top to bottom, so parser and assetName must stay above this line;
     * otherwise the writer and reader would receive null at construction.
     */
    override var writer: AssetWriter<String> = KpWrapperWriter(this, parser, assetName)

    override var reader: AssetReader<String> = KpWrapperReader(this, parser, assetName)

    /**
     * This passes the manager itself as the parent component, so a new preconditions manager is
     * built, and runs its own getAsset(), while this manager is still being constructed.
     */
    override var preconditionsManager: AssetManager<Precondition>? =
        KpWrapperPreconditionsManager.createInstance(this)

    /**
     * These event and message values are overrides that the inherited asset-manager logic reports
     * for load, fetch and update outcomes of this asset.
     */
    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_KP_WRAPPER_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedKpWrapper"

    override val fetchFailureMessage = "failedToFetchKpWrapper"

    override val fetchEvent = Analytics.Event.FETCH_KP_WRAPPER_SUCCESS

    override val updateEvent = Analytics.Event.UPDATE_KP_WRAPPER_SUCCESS

    /**
     * The init block is declared after every override, so the overriding properties are already
     * set when getAsset() runs during construction.
     */
    init {
        getAsset()
    }

    override fun getResolveUrl(): String {
        // Uses the injected config manager when there is one, and otherwise a
        // ConfigManager built for the same parent component.
        val configManager = configManager ?: ConfigManager.createConfigManager(parentComponent)
        // If the config asset is missing, or has no KpWrapper URL set or no matching URL, each
        // safe call yields null and the fixed fallback below is returned.
        val configFile = configManager.getAsset()
        val config = configFile?.configuration?.assets?.findUrls(ConfigConstants.UrlNames.Assets.KpWrapper)
        // A missing klarnaComponent passes null for all three criteria into findUrl.
        val pickedUrl = config?.urls?.findUrl(
            alternative = klarnaComponent?.resourceEndpoint?.alternative,
            environment = klarnaComponent?.environment?.value,
            region = klarnaComponent?.region?.value
        )
        return pickedUrl?.endpoint?.toUrlString() ?: "https://x.klarnacdn.net/mobile-sdk/klarna-mobile-sdk-payments-wrapper-v2/v1/index.html"
    }

    companion object {
        /**
         * This field holds only the first manager created since the last clearInstance, not the
         * most recent one.
         */
        private var instance: KpWrapperManager? = null

        /**
         * Factory method to create an instance of KpWrapperManager.
         *
         * @param parentComponent: our SDK component injector
         */
        @Synchronized
        fun createInstance(parentComponent: SdkComponent?): KpWrapperManager {
            // Each call constructs a fresh manager, triggering its load, even when a shared
            // instance already exists. For example, two calls return two different managers, and
            // instance still points to the first.
            val newInstance = KpWrapperManager(parentComponent)
            if (instance == null) {
                instance = newInstance
            }
            return newInstance
        }

        /**
         * Returns the shared instance of KpWrapperManager, creating it if needed,
         * and updates its parent component when one is given.
         *
         * @param parentComponent: our SDK component injector
         */
        @Deprecated("use the createInstance method to create an instance")
        @JvmStatic
        fun obtainInstance(parentComponent: SdkComponent? = null): KpWrapperManager {
            if (instance == null) {
                createInstance(parentComponent)
            }
            // A non-null component replaces the shared instance's parent, which getResolveUrl uses
            // when no config manager is injected; a null argument leaves the old parent in place.
            if (parentComponent != null) {
                instance?.parentComponent = parentComponent
            }
            return instance!!
        }

        /**
         * Retrieves the file path of the KP wrapper asset.
         * @return the file path, or null if it cannot be resolved.
         */
        internal fun getFilePath(): String? {
            return try {
                // The path is filesDir joined with the KpWrapper file name and does not depend on
                // any instance; it is null when no application is registered.
                val context = KlarnaMobileSDKCommon.application?.applicationContext
                context?.let { File(it.filesDir, KlarnaAssetName.KpWrapper.fileName).absolutePath }
            } catch (e: Throwable) {
                logError("Failed to open kp wrapper file, exception: ${e.message}")
                null
            }
        }

        /**
         * Clears the shared instance.
         */
        internal fun clearInstance() {
            // After clearing, the next createInstance or obtainInstance call stores a newly built
            // manager as the shared one.
            instance = null
        }
    }

}
