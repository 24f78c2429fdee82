package com.selviren.mobile.sdk.api.standalonewebview

/**
 * Defines the time when a [KlarnaUserScript] should be injected into a [KlarnaStandaloneWebView]
 */
enum class KlarnaUserScriptInjectionTime {
    /**
     * Injected as a page starts loading; OnPageFinished waits until loading completes.
     */
    OnPageStarted,
    OnPageFinished,
}
