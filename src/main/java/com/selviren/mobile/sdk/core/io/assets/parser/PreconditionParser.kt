package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.Precondition
import com.selviren.mobile.sdk.core.util.ParserUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Parser for the persisted [Precondition] of a remote asset, kept as JSON.
 */
class PreconditionParser(parentComponent: SdkComponent?) : AssetParser<Precondition> {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Null when the string is not a precondition's JSON.
     */
    override fun parse(data: String): Precondition? = ParserUtil.deserializeFromString<Precondition>(data)

    /**
     * The JSON written here after each successful fetch is read back by parse to supply the next
     * If-None-Match tag.
     */
    override fun serialize(data: Precondition): String = ParserUtil.toJsonString(data)
}
