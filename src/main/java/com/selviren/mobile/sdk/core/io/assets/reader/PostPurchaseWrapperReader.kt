/*
 * Binds AssetReader to String data for the post purchase wrapper. The parser and asset name go to
 * the base constructor unchanged, and the two error keys below are its only overrides.
 */
package com.selviren.mobile.sdk.core.io.assets.reader

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser

/**
 * Asset reader implementation for post purchase wrapper.
 */
class PostPurchaseWrapperReader(
    parentComponent: SdkComponent?,
    parser: AssetParser<String>,
    val assetName: KlarnaAssetName
) : AssetReader<String>(parentComponent, parser, assetName) {
    override val assetErrorMessage: String = "failedToReadPostPurchaseWrapperAsset"
    override val fileErrorMessage: String = "failedToReadPostPurchaseWrapperFile"
}
