/*
 * Keeps the SDK's configuration as a remote asset: the persisted copy is loaded when the manager
 * is built, and the base class's fetchAsset replaces it with a fetched one. The entity tag of the
 * last fetched copy is kept by a nested local-only manager in its own file, so a refetch can be
 * answered with 304. Instances come only from the companion's factory.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.config

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetManager
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.base.RemoteAssetManager
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.io.assets.parser.ConfigParser
import com.selviren.mobile.sdk.core.io.assets.parser.PreconditionParser
import com.selviren.mobile.sdk.core.io.assets.reader.AssetReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile

/**
 * Handles the SDK's configuration file: its endpoint tables, feature toggles and texts.
 */
class ConfigManager private constructor(parentComponent: SdkComponent?) :
    RemoteAssetManager<ConfigFile>(parentComponent) {

    override var assetName: KlarnaAssetName = KlarnaAssetName.Config

    /**
     * Declared before writer and reader, which take it as a constructor argument; moved below
     * them, it would still be unset when they are built.
     */
    override var parser: AssetParser<ConfigFile> = ConfigParser(this)

    override var writer: AssetWriter<ConfigFile> = object : AssetWriter<ConfigFile>(this, parser, assetName) {
        override val errorMessage: String = "failedToUpdateConfig"
    }

    override var reader: AssetReader<ConfigFile> = object : AssetReader<ConfigFile>(this, parser, assetName) {
        override val assetErrorMessage: String = "failedToReadConfigAsset"
        override val fileErrorMessage: String = "failedToReadConfigFile"
    }

    /**
     * Kept in its own file under ConfigPreconditions. Inside this object, parser and assetName
     * resolve to its own members, so its writer and reader handle the precondition file, not the
     * configuration.
     */
    override var preconditionsManager: AssetManager<Precondition>? = object : AssetManager<Precondition>(this) {
        override var assetName: KlarnaAssetName = KlarnaAssetName.ConfigPreconditions
        override var parser: AssetParser<Precondition> = PreconditionParser(this)
        override var writer: AssetWriter<Precondition> = object : AssetWriter<Precondition>(this, parser, assetName) {
            override val errorMessage: String = "failedToUpdateConfigPreconditions"
        }
        override var reader: AssetReader<Precondition> = object : AssetReader<Precondition>(this, parser, assetName) {
            override val assetErrorMessage: String = "failedToReadConfigPreconditionsAsset"
            override val fileErrorMessage: String = "failedToReadConfigPreconditionsFile"
        }
        override val loadedEvent = Analytics.Event.LOADED_PERSISTED_CONFIG_PRECONDITION_SUCCESS
        override val loadFailureMessage = "failedToLoadPersistedConfigPrecondition"
    }

    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_CONFIG_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedConfig"

    override val fetchFailureMessage = "failedToFetchConfig"

    override val fetchEvent = Analytics.Event.FETCH_CONFIG_SUCCESS

    override val updateEvent = Analytics.Event.UPDATE_CONFIG_SUCCESS

    /**
     * Loads the persisted configuration once the members above are set.
     */
    init {
        getAsset()
    }

    /**
     * The configuration may move its own refresh URL; the built-in one is used otherwise.
     */
    override fun getResolveUrl(): String {
        // The URL comes from the configuration this manager returns at call time, listed under the
        // config name for the component's alternative, environment and region. When there is no
        // configuration or no matching entry, findAssetUrl gives null and the fixed URL is used.
        return findAssetUrl(getAsset(), ConfigConstants.UrlNames.Assets.Config)
            ?: "https://cdn.payments.example/mobile-sdk/config/v1/config.json"
    }

    companion object {

        /**
         * Creates a configuration manager, which loads the persisted configuration at once.
         *
         * @param parentComponent the component whose dependencies the manager uses.
         */
        fun createConfigManager(parentComponent: SdkComponent? = null): ConfigManager {
            // Returns a new manager on each call; nothing is cached here.
            return ConfigManager(parentComponent)
        }
    }
}
