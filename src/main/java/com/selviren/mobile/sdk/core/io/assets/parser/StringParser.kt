package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Parser for assets kept as plain text, such as the wrapper pages and scripts.
 */
class StringParser(parentComponent: SdkComponent?) : AssetParser<String> {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Returns the text unchanged and never null, so any body the server sends passes parsing.
     */
    override fun parse(data: String): String = data

    override fun serialize(data: String): String = data
}
