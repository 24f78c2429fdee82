package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.google.gson.annotations.SerializedName

/**
 * A text of the configuration in each of its localizations, keyed by locale (e.g. "en-US") or
 * language (e.g. "en").
 */
data class TextObject(
    @SerializedName("localizations")
    val localizations: Map<String, String>?
) {

    /**
     * The text for [locale], or for its language when the locale itself is not listed.
     */
    fun readLocalizationValue(locale: String?): String? {
        locale ?: return null
        // Falls back from "en-US" or "en_US" to "en". A locale without a separator looks up the
        // same key twice.
        return localizations?.get(locale) ?: localizations?.get(locale.substringBefore('-').substringBefore('_'))
    }
}
