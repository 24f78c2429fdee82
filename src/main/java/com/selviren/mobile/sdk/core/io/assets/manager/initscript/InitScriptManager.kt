/*
 * Keeps the init script as a plain-text remote asset: the persisted copy is loaded when the
 * manager is built, and the base class's fetchAsset replaces it with a fetched one. The script's
 * entity tag is kept by a nested local-only manager in a file of its own, and the fetch URL is
 * looked up in the configuration each time. Instances come only from the companion's factory.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.initscript

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetManager
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.base.RemoteAssetManager
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.io.assets.parser.PreconditionParser
import com.selviren.mobile.sdk.core.io.assets.parser.StringParser
import com.selviren.mobile.sdk.core.io.assets.reader.AssetReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants

/**
 * Handles all operations related to the init script injected into the SDK's web views.
 */
internal class InitScriptManager private constructor(parentComponent: SdkComponent?) :
    RemoteAssetManager<String>(parentComponent) {

    override var assetName: KlarnaAssetName = KlarnaAssetName.InitScript

    /**
     * StringParser hands text through unchanged, so the script is stored and returned exactly as
     * fetched. It is declared before writer and reader, which take it when they are built.
     */
    override var parser: AssetParser<String> = StringParser(this)

    override var writer: AssetWriter<String> = object : AssetWriter<String>(this, parser, assetName) {
        override val errorMessage: String = "failedToUpdateInitScript"
    }

    override var reader: AssetReader<String> = object : AssetReader<String>(this, parser, assetName) {
        override val assetErrorMessage: String = "failedToReadInitScriptAsset"
        override val fileErrorMessage: String = "failedToReadInitScriptFile"
    }

    /**
     * Its parser, writer and reader belong to this object and use InitScriptPreconditions, so the
     * entity tag is read from and written to a file separate from the script.
     */
    override var preconditionsManager: AssetManager<Precondition>? = object : AssetManager<Precondition>(this) {
        override var assetName: KlarnaAssetName = KlarnaAssetName.InitScriptPreconditions
        override var parser: AssetParser<Precondition> = PreconditionParser(this)
        override var writer: AssetWriter<Precondition> = object : AssetWriter<Precondition>(this, parser, assetName) {
            override val errorMessage: String = "failedToUpdateInitScriptPreconditions"
        }
        override var reader: AssetReader<Precondition> = object : AssetReader<Precondition>(this, parser, assetName) {
            override val assetErrorMessage: String = "failedToReadInitScriptPreconditionsAsset"
            override val fileErrorMessage: String = "failedToReadInitScriptPreconditionsFile"
        }
        override val loadedEvent = Analytics.Event.LOADED_PERSISTED_INIT_SCRIPT_PRECONDITION_SUCCESS
        override val loadFailureMessage = "failedToLoadPersistedInitScriptPrecondition"
    }

    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_INIT_SCRIPT_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedInitScript"

    override val fetchFailureMessage = "failedToFetchInitScript"

    override val fetchEvent = Analytics.Event.FETCH_INIT_SCRIPT_SUCCESS

    override val updateEvent = Analytics.Event.UPDATE_INIT_SCRIPT_SUCCESS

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
        // Takes the component's configManager, or else builds a new ConfigManager on each call,
        // which loads the persisted configuration as it is built. The fixed URL is used when that
        // configuration is absent or has no init script entry for the component's alternative,
        // environment and region.
        val configManager = configManager ?: ConfigManager.createConfigManager(parentComponent)
        return findAssetUrl(configManager.getAsset(), ConfigConstants.UrlNames.Assets.InitScript)
            ?: "https://cdn.payments.example/mobile-sdk/init-script/v1/init-script.js"
    }

    companion object {

        /**
         * Creates a manager for [parentComponent], which loads the persisted copy at once.
         */
        fun getInstance(parentComponent: SdkComponent?): InitScriptManager {
            // Returns a new manager on each call; nothing is cached here.
            return InitScriptManager(parentComponent)
        }
    }
}
