package com.selviren.mobile.sdk.core.io.configuration.model

import com.google.gson.annotations.SerializedName
import com.selviren.mobile.sdk.core.io.configuration.model.config.Configuration
import com.selviren.mobile.sdk.core.io.configuration.model.config.TextObject

/**
 * The SDK's remote configuration: endpoint tables, feature toggles and texts.
 */
data class ConfigFile(
    @SerializedName("configuration")
    val configuration: Configuration?,
    @SerializedName("texts")
    val texts: Map<String, TextObject>?
) {

    /**
     * Reads the text stored under [key].
     */
    fun readTextObject(key: String): TextObject? = texts?.get(key)

    /**
     * Card scanning is off unless the configuration turns it on.
     */
    fun isCardScanningEnabled(): Boolean = configuration?.featureToggles?.cardScanning?.enabled ?: false
}
