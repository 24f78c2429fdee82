/*
 * Internal post purchase counterpart of the kp precondition writer. It handles Precondition data
 * through a pass-through constructor, and one error key is its only override. Being internal, it
 * is visible only inside its module.
 */
package com.selviren.mobile.sdk.core.io.assets.writer

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser

/**
 * Asset writer implementation for post purchase wrapper precondition.
 */
internal class PostPurchaseWrapperPreconditionWriter(
    parentComponent: SdkComponent?,
    assetParser: AssetParser<Precondition>,
    assetName: KlarnaAssetName
) : AssetWriter<Precondition>(parentComponent, assetParser, assetName) {
    override val errorMessage: String = "failedToUpdatePostPurchaseWrapperPreconditions"
}
