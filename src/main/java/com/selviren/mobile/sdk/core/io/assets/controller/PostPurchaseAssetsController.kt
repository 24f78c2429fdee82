package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import com.selviren.mobile.sdk.core.io.assets.manager.messagebridge.KpMessageBridgeManager
import com.selviren.mobile.sdk.core.io.assets.manager.postpurchase.PostPurchaseWrapperManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.KpWrapperManager

internal class PostPurchaseAssetsController(parentComponent: SdkComponent) : AssetsController(parentComponent) {

    override val kpWrapperManager: KpWrapperManager? = null

    override val initScriptManager = InitScriptManager.getInstance(this)

    override val kpMessageBridgeManager = KpMessageBridgeManager.getInstance(this)

    /**
     * This is the only controller that creates the post-purchase wrapper manager, alongside
     * the init script and the message bridge.
     */
    override val postPurchaseWrapperManager = PostPurchaseWrapperManager.getInstance(this)
}
