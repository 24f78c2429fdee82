package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import com.selviren.mobile.sdk.core.io.assets.manager.messagebridge.KpMessageBridgeManager
import com.selviren.mobile.sdk.core.io.assets.manager.postpurchase.PostPurchaseWrapperManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.KpWrapperManager

internal class KpAssetsController(parentComponent: SdkComponent) : AssetsController(parentComponent) {

    /**
     * This is the only controller that gets the KP wrapper manager, together with the init
     * script and the message bridge.
     */
    override val kpWrapperManager = KpWrapperManager.createInstance(this)

    override val initScriptManager = InitScriptManager.getInstance(this)

    override val kpMessageBridgeManager = KpMessageBridgeManager.getInstance(this)

    override val postPurchaseWrapperManager: PostPurchaseWrapperManager? = null
}
