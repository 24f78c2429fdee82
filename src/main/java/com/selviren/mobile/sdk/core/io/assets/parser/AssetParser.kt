package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetData

/**
 * Interface for asset parsers.
 */
interface AssetParser<T> : SdkComponent {

    /**
     * Method to convert a string to asset data.
     * @param data string to be parsed.
     * @return the parsed data.
     */
    fun parse(data: String): T?

    /**
     * Method to serialize the [T] data to string.
     * @param data instance to be serialized.
     * @return string representation of the data.
     */
    fun serialize(data: T): String

    /**
     * Method to convert from string to [AssetData].
     * @param data string to be parsed.
     * @return the parsed data.
     */
    fun toAssetData(data: String): AssetData<T>? {
        // A null from parse means the string could not be parsed; no AssetData is built then, so
        // callers get null rather than a holder with missing data.
        val dataObj: T? = parse(data = data)
        // The original input string is kept as asString, not a re-serialized form, so it matches
        // the source exactly.
        return dataObj?.let { AssetData(data = it, asString = data) }
    }

    /**
     * Method to convert from [T] object to [AssetData].
     * @param data instance to be serialized.
     * @return the asset data holding the instance and its serialized form.
     */
    fun serializeToAssetData(data: T): AssetData<T>? {
        // The string form is produced from the instance so both fields of the AssetData describe
        // the same value.
        val stringData: String = serialize(data = data)
        return AssetData(data = data, asString = stringData)
    }
}
