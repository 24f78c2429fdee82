package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

/**
 * How a URL was loaded in the standalone web view.
 */
internal enum class LoadURLMethod {
    /**
     * Only GET and POST loads are told apart.
     */
    GET,
    POST
}
