package com.selviren.mobile.sdk.api.standalonewebview

/**
 * Represents a JS script to be injected into a [KlarnaStandaloneWebView] when a page starts or finishes loading.
 */
data class KlarnaUserScript(
    /**
     * JS code as a string
     */
    val source: String,
    /**
     * The time when the [source] is injected
     */
    val injectionTime: KlarnaUserScriptInjectionTime,
) {
    /**
     * Equal only when source and injectionTime both match; other types fall back to identity
     * comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other is KlarnaUserScript) {
            return source == other.source && injectionTime == other.injectionTime
        }
        return super.equals(other)
    }

    /**
     * Hashes the same two fields that equals compares.
     */
    override fun hashCode(): Int {
        return source.hashCode() * 31 + injectionTime.hashCode()
    }
}
