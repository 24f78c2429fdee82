/*
 * Keeps the precondition record for the KP wrapper, a Precondition asset parsed by
 * PreconditionParser and stored through the KP wrapper precondition reader and writer. It extends
 * the plain AssetManager rather than the remote one, so it supplies only a load event and a load
 * failure message, with no fetch or update counterparts. Construction calls getAsset()
 * immediately, and KpWrapperManager builds one with itself as the parent component.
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
import com.selviren.mobile.sdk.core.io.assets.reader.KpWrapperPreconditionReader
import com.selviren.mobile.sdk.core.io.assets.writer.AssetWriter
import com.selviren.mobile.sdk.core.io.assets.writer.KpWrapperPreconditionWriter

/**
 * Handles all operations related to the KP wrapper preconditions.
 */
internal class KpWrapperPreconditionsManager private constructor(parentComponent: SdkComponent?) :
    AssetManager<Precondition>(parentComponent) {

    override var assetName: KlarnaAssetName = KlarnaAssetName.KpWrapperPreconditions

    override var parser: AssetParser<Precondition> = PreconditionParser(this)

    /**
     * The writer and reader take parser and assetName, so they must stay below those properties in
     * initialization order.
     */
    override var writer: AssetWriter<Precondition> =
        KpWrapperPreconditionWriter(this, parser, assetName)

    override var reader: AssetReader<Precondition> =
        KpWrapperPreconditionReader(this, parser, assetName)

    override val loadedEvent = Analytics.Event.LOADED_PERSISTED_KP_WRAPPER_PRECONDITION_SUCCESS

    override val loadFailureMessage = "failedToLoadPersistedKpWrapperPrecondition"

    init {
        // This runs after all overriding properties above are initialized, so the load uses this
        // class's reader and parser.
        getAsset()
    }

    companion object {
        private var instance: KpWrapperPreconditionsManager? = null

        /**
         * Factory method to create an instance of KpWrapperPreconditionsManager.
         *
         * @param parentComponent the preconditions for this file are stored against its parent manager.
         */
        @Synchronized
        fun createInstance(parentComponent: SdkComponent?): KpWrapperPreconditionsManager {
            // Every call builds and loads a new manager; only the first one since clearInstance
            // becomes the shared instance.
            val newInstance = KpWrapperPreconditionsManager(parentComponent)
            if (instance == null) {
                instance = newInstance
            }
            // Return a newly created instance of KpWrapperPreconditionsManager
            return newInstance
        }

        /**
         * Clears the shared instance.
         */
        internal fun clearInstance() {
            // The next createInstance call then becomes the shared instance again.
            instance = null
        }
    }
}
