package com.selviren.mobile.sdk.core.util

import com.google.gson.Gson
import com.selviren.mobile.sdk.core.log.logError

/**
 * The SDK's one [Gson] instance and the JSON conversions done with it.
 */
internal object ParserUtil {

    val gson: Gson = Gson()

    /**
     * Parses [json] into a [T]; null when it is null or cannot be parsed.
     */
    inline fun <reified T> deserializeFromString(json: String?): T? {
        return try {
            // A null json gives null without throwing. Any parse error, including a type mismatch,
            // is logged and gives null.
            gson.fromJson(json, T::class.java)
        } catch (e: Throwable) {
            logError("Failed to deserialize object from string with Gson: ${e.message}")
            null
        }
    }

    fun toJsonString(obj: Any): String = gson.toJson(obj)
}
