/*
 * Public writer that binds AssetWriter to String data. It passes the parser and asset name through
 * unchanged and supplies only the error key below.
 */
package com.selviren.mobile.sdk.core.io.assets.writer

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.parser.AssetParser

/**
 * Asset writer implementation for kp wrapper.
 */
class KpWrapperWriter(
    parentComponent: SdkComponent?,
    parser: AssetParser<String>,
    assetName: KlarnaAssetName
) : AssetWriter<String>(parentComponent, parser, assetName) {
    override val errorMessage: String = "failedToUpdateKpWrapper"
}
