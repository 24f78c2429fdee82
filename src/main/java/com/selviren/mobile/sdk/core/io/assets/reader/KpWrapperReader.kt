/*
 * Binds AssetReader to plain String data, passing the String parser and asset name through to the
 * base class. Besides the two error keys, it only re-exposes the asset name as a public property.
 */
package com.selviren.mobile.sdk.core.io.assets.reader

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser

/**
 * Asset reader implementation for kp wrapper.
 */
class KpWrapperReader(
    parentComponent: SdkComponent?,
    parser: AssetParser<String>,
    val assetName: KlarnaAssetName
) : AssetReader<String>(parentComponent, parser, assetName) {
    override val assetErrorMessage: String = "failedToReadKpWrapperAsset"
    override val fileErrorMessage: String = "failedToReadKpWrapperFile"
}
