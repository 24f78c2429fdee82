package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.core.util.ParserUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Parser for the SDK's configuration file, kept as JSON.
 */
class ConfigParser(parentComponent: SdkComponent?) : AssetParser<ConfigFile> {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Null when the string is not a configuration's JSON.
     */
    override fun parse(data: String): ConfigFile? = ParserUtil.deserializeFromString<ConfigFile>(data)

    /**
     * The JSON written here is what parse reads back on the next load, so both must keep the same
     * field names.
     */
    override fun serialize(data: ConfigFile): String = ParserUtil.toJsonString(data)
}
