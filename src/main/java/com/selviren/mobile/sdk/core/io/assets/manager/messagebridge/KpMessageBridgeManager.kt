/*
 * Keeps the message bridge script as a plain-text remote asset: the persisted copy is loaded when
 * the manager is built, and fetchAsset, inherited from the base class, replaces it with a fetched
 * copy. The entity tag of that copy goes to a nested local-only manager. The fetch URL comes from
 * the configuration each time it is resolved. Instances come only from the companion's factory.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.messagebridge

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
 * Handles all operations related to the message bridge script of the SDK's web views.
 */
internal class KpMessageBridgeManager private constructor(parentComponent: SdkComponent?) :
    RemoteAssetManager<String>(parentComponent) {

    /**
     * The writer and reader below take this name when they are built to pick their file, so it
     * must stay declared above them.
     */
    override var assetName: KlarnaAssetName = KlarnaAssetName.MessageBridge

    /**
     * Passes text through unchanged, so the script is stored and served exactly as fetched.
     */
    override var parser: AssetParser<String> = StringParser(this)

    override var writer: AssetWriter<String> = object : AssetWriter<String>(this, parser, assetName) {
        override val errorMessage: String = "failedToUpdateMessageBridge"
    }

    override var reader: AssetReader<String> = object : AssetReader<String>(this, parser, assetName) {
        override val assetErrorMessage: String = "failedToReadMessageBridgeAsset"
        override val fileErrorMessage: String = "failedToReadMessageBridgeFile"
    }

    /**
     * Inside this object, parser and assetName are its own, so the entity tag lives in the
     * MessageBridgePreconditions file and never overwrites the script's file. fetchAsset sends
     * that tag only when a persisted script also exists.
     */
    override var preconditionsManager: AssetManager<Precondition>? = object : AssetManager<Precondition>(this) {
        override var assetName: KlarnaAssetName = KlarnaAssetName.MessageBridgePreconditions
        override var parser: AssetParser<Precondition> = PreconditionParser(this)
        override var writer: AssetWriter<Precondition> = object : AssetWriter<Precondition>(this, parser, assetName) {
            override val errorMessage: String = "failedToUpdateMessageBridgePreconditions"
        }
        override var reader: AssetReader<Precondition> = object : AssetReader<Precondition>(this, parser, assetName) {
            override val assetErrorMessage: String = "failedToReadMessageBridgePreconditionsAsset"
            override val fileErrorMessage: String = "failedToReadMessageBridgePreconditionsFile"
        }
        override val loadedEvent = Analytics.Event.LOADED_PERSISTED_MESSAGE_BRIDGE_PRECONDITION_SUCCESS
        override val loadFailureMessage = "failedToLoadPersistedMessageBridgePrecondition"
    }

    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_MESSAGE_BRIDGE_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedMessageBridge"

    override val fetchFailureMessage = "failedToFetchMessageBridge"

    override val fetchEvent = Analytics.Event.FETCH_MESSAGE_BRIDGE_SUCCESS

    override val updateEvent = Analytics.Event.UPDATE_MESSAGE_BRIDGE_SUCCESS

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
        // When the component has no configManager, a new ConfigManager is built on each call, and
        // it reads the persisted configuration as it is built. With no configuration, or no
        // MessageBridge entry for the component's alternative, environment and region, the fixed
        // URL is used.
        val configManager = configManager ?: ConfigManager.createConfigManager(parentComponent)
        return findAssetUrl(configManager.getAsset(), ConfigConstants.UrlNames.Assets.MessageBridge)
            ?: "https://cdn.payments.example/mobile-sdk/message-bridge/v1/message-bridge.js"
    }

    companion object {

        /**
         * Creates a manager for [parentComponent], which loads the persisted copy at once.
         */
        fun getInstance(parentComponent: SdkComponent?): KpMessageBridgeManager {
            // Returns a new manager on each call; nothing is cached here.
            return KpMessageBridgeManager(parentComponent)
        }
    }
}
