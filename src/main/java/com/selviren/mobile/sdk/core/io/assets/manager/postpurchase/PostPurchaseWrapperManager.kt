/*
 * Keeps the post purchase wrapper page as a plain-text remote asset: the persisted copy is loaded
 * when the manager is built, and the base class's fetchAsset replaces it with a fetched one.
 * Unlike the script managers, it uses dedicated reader, writer and preconditions manager classes
 * rather than inline objects. The page's URL is read from the configuration at each fetch.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.postpurchase

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetManager
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.base.RemoteAssetManager
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.preconditions.PostPurchaseWrapperPreconditionsManager
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.io.assets.parser.StringParser
import com.selviren.mobile.sdk.core.io.assets.reader.AssetReader
import com.selviren.mobile.sdk.core.io.assets.reader.PostPurchaseWrapperReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.io.assets.writer.PostPurchaseWrapperWriter
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants

/**
 * Handles all operations related to the post purchase wrapper.
 */
internal class PostPurchaseWrapperManager private constructor(parentComponent: SdkComponent?) :
    RemoteAssetManager<String>(parentComponent) {

    override var assetName: KlarnaAssetName = KlarnaAssetName.PostPurchaseWrapper

    override var parser: AssetParser<String> = StringParser(this)

    /**
     * Takes parser and assetName as they stand at this point, so both must stay declared above.
     */
    override var writer: AssetWriter<String> = PostPurchaseWrapperWriter(this, parser, assetName)

    override var reader: AssetReader<String> = PostPurchaseWrapperReader(this, parser, assetName)

    /**
     * Built with this manager as its parent. fetchAsset reads the entity tag from it, and writes
     * the new tag to it after a fetched page is persisted.
     */
    override var preconditionsManager: AssetManager<Precondition>? =
        PostPurchaseWrapperPreconditionsManager.createInstance(this)

    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_POSTPURCHASE_WRAPPER_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedPostPurchaseWrapper"

    override val fetchFailureMessage = "failedToFetchPostPurchaseWrapper"

    override val fetchEvent = Analytics.Event.FETCH_POSTPURCHASE_WRAPPER_SUCCESS

    override val updateEvent = Analytics.Event.UPDATE_POSTPURCHASE_WRAPPER_SUCCESS

    /**
     * Loads the persisted copy once the members above are set.
     */
    init {
        getAsset()
    }

    /**
     * The URL the configuration lists for the component, or the built-in one.
     */
    override fun getResolveUrl(): String {
        // Uses the component's configManager, or else builds a new ConfigManager on each call that
        // loads the persisted configuration. The fixed URL applies when no post purchase wrapper
        // entry matches the component's alternative, environment and region.
        val configManager = configManager ?: ConfigManager.createConfigManager(parentComponent)
        return findAssetUrl(configManager.getAsset(), ConfigConstants.UrlNames.Assets.PostPurchaseWrapper)
            ?: "https://cdn.payments.example/mobile-sdk/post-purchase-wrapper/v1/index.html"
    }

    companion object {

        /**
         * Creates a manager for [parentComponent], which loads the persisted copy at once.
         */
        fun getInstance(parentComponent: SdkComponent?): PostPurchaseWrapperManager {
            // A new manager on each call.
            return PostPurchaseWrapperManager(parentComponent)
        }
    }
}
