/*
 * Keeps the precondition record for the post purchase wrapper, a Precondition asset parsed by
 * PreconditionParser. It is persisted through the post purchase wrapper precondition reader and
 * writer under the PostPurchaseWrapperPreconditions asset name. Being a plain AssetManager, it
 * defines only the analytics event and failure message for loading a persisted copy. Construction
 * calls getAsset() straight away. The companion keeps the first instance built as the shared one
 * while handing each caller a new manager.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.preconditions

import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetManager
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser
import com.selviren.mobile.sdk.core.io.assets.parser.PreconditionParser
import com.selviren.mobile.sdk.core.io.assets.reader.AssetReader
import com.selviren.mobile.sdk.core.io.assets.reader.PostPurchaseWrapperPreconditionReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.io.assets.writer.PostPurchaseWrapperPreconditionWriter

/**
 * Handles all operations related to the post purchase wrapper preconditions.
 */
internal class PostPurchaseWrapperPreconditionsManager private constructor(parentComponent: SdkComponent?) :
    AssetManager<Precondition>(parentComponent) {

    override var assetName: KlarnaAssetName = KlarnaAssetName.PostPurchaseWrapperPreconditions

    override var parser: AssetParser<Precondition> = PreconditionParser(this)

    /**
     * Declared after parser and assetName because Kotlin initializes properties in order; moving
     * it above them would pass nulls to the writer and reader.
     */
    override var writer: AssetWriter<Precondition> =
        PostPurchaseWrapperPreconditionWriter(this, parser, assetName)

    override var reader: AssetReader<Precondition> =
        PostPurchaseWrapperPreconditionReader(this, parser, assetName)

    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_POSTPURCHASE_WRAPPER_PRECONDITION_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedPostPurchaseWrapperPrecondition"

    init {
        // This is declared after every override, so the load triggered here sees the post purchase
        // reader, parser and asset name.
        getAsset()
    }

    companion object {
        private var instance: PostPurchaseWrapperPreconditionsManager? = null

        /**
         * Factory method to create an instance of PostPurchaseWrapperPreconditionsManager.
         *
         * @param parentComponent the preconditions for this file are stored against its parent manager.
         */
        @Synchronized
        fun createInstance(parentComponent: SdkComponent?): PostPurchaseWrapperPreconditionsManager {
            // Two calls give two separate managers, each loading on construction, while the shared
            // field keeps the first one.
            val newInstance = PostPurchaseWrapperPreconditionsManager(parentComponent)
            if (instance == null) {
                instance = newInstance
            }
            // Return a newly created instance of PostPurchaseWrapperPreconditionsManager
            return newInstance
        }

        /**
         * Clears the shared instance.
         */
        internal fun clearInstance() {
            // Clearing lets the next createInstance call store its new manager as the shared
            // instance.
            instance = null
        }
    }
}
