package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.core.di.Dispatchers
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import com.selviren.mobile.sdk.core.io.assets.manager.messagebridge.KpMessageBridgeManager
import com.selviren.mobile.sdk.core.io.assets.manager.postpurchase.PostPurchaseWrapperManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.KpWrapperManager
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the asset managers a product chooses; each one has loaded its persisted copy when built.
 */
abstract class AssetsController(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    internal abstract val kpWrapperManager: KpWrapperManager?

    internal abstract val initScriptManager: InitScriptManager?

    internal abstract val kpMessageBridgeManager: KpMessageBridgeManager?

    internal abstract val postPurchaseWrapperManager: PostPurchaseWrapperManager?

    /**
     * Fetches fresh copies in the background: the configuration first, since the other assets'
     * URLs are read from it, then each manager this controller holds.
     */
    fun initializeAssets() {
        // The configuration manager comes first so the others resolve their URLs from the freshest
        // configuration; absent managers are dropped.
        val managers = listOfNotNull(
            configManager,
            kpWrapperManager,
            initScriptManager,
            kpMessageBridgeManager,
            postPurchaseWrapperManager
        )
        CoroutineScope(Dispatchers.io()).launch {
            // fetchAsset blocks its thread, so the managers run one after another in this order.
            managers.forEach { it.fetchAsset() }
        }
    }
}
