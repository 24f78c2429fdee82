/*
 * Gives this AssetsController an init-script manager and a message-bridge manager, both obtained
 * through getInstance with this controller as argument. The KP wrapper and post-purchase wrapper
 * managers are left null.
 */
package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import com.selviren.mobile.sdk.core.io.assets.manager.messagebridge.KpMessageBridgeManager
import com.selviren.mobile.sdk.core.io.assets.manager.postpurchase.PostPurchaseWrapperManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.KpWrapperManager

internal class ExpressButtonAssetsController(parentComponent: SdkComponent) : AssetsController(parentComponent) {

    override val kpWrapperManager: KpWrapperManager? = null

    override val initScriptManager = InitScriptManager.getInstance(this)

    override val kpMessageBridgeManager = KpMessageBridgeManager.getInstance(this)

    /**
     * The declared nullable type lets this override stay null, so no post-purchase wrapper manager
     * is offered here.
     */
    override val postPurchaseWrapperManager: PostPurchaseWrapperManager? = null
}
