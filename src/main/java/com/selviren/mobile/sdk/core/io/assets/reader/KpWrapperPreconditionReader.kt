/*
 * Binds AssetReader to Precondition data. The parser and asset name pass straight to the base
 * constructor. The class adds only two error keys and a public assetName property.
 */
package com.selviren.mobile.sdk.core.io.assets.reader

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser

/**
 * Asset reader for kp wrapper preconditions.
 */
class KpWrapperPreconditionReader(
    parentComponent: SdkComponent?,
    assetParser: AssetParser<Precondition>,
    val assetName: KlarnaAssetName
) : AssetReader<Precondition>(parentComponent, assetParser, assetName) {
    /**
     * Every reader and writer subclass here uses its own key strings; no two share one.
     */
    override val assetErrorMessage: String = "failedToReadKpWrapperPreconditionsAsset"
    override val fileErrorMessage: String = "failedToReadKpWrapperPreconditionsFile"
}
