/*
 * Mirrors the kp precondition reader for the post purchase wrapper. It takes an
 * AssetParser<Precondition>, whose default toAssetData yields null whenever parse returns null.
 * Its only additions are the two error keys and the public assetName property.
 */
package com.selviren.mobile.sdk.core.io.assets.reader

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser

/**
 * Asset reader implementation for post purchase wrapper preconditions.
 */
class PostPurchaseWrapperPreconditionReader(
    parentComponent: SdkComponent?,
    assetParser: AssetParser<Precondition>,
    val assetName: KlarnaAssetName
) : AssetReader<Precondition>(parentComponent, assetParser, assetName) {
    override val assetErrorMessage: String = "failedToReadPostPurchaseWrapperPreconditionsAsset"
    override val fileErrorMessage: String = "failedToReadPostPurchaseWrapperPreconditionsFile"
}
