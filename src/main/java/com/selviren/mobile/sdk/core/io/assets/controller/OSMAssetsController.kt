/*
 * Sets every asset manager of this AssetsController to null: init script, KP wrapper, message
 * bridge and post-purchase wrapper. Any caller reading them through the base type therefore
 * receives no manager for any of the four.
 */
package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import com.selviren.mobile.sdk.core.io.assets.manager.messagebridge.KpMessageBridgeManager
import com.selviren.mobile.sdk.core.io.assets.manager.postpurchase.PostPurchaseWrapperManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.index.KpWrapperManager

class OSMAssetsController(parentComponent: SdkComponent) : AssetsController(parentComponent) {

    override val initScriptManager: InitScriptManager? = null

    override val kpWrapperManager: KpWrapperManager? = null

    override val kpMessageBridgeManager: KpMessageBridgeManager? = null

    override val postPurchaseWrapperManager: PostPurchaseWrapperManager? = null
}
