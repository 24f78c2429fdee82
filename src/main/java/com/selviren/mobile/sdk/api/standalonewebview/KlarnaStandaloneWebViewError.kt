package com.selviren.mobile.sdk.api.standalonewebview

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Represents an error reported by a standalone WebView.
 */
data class KlarnaStandaloneWebViewError(
    override val name: String,
    override val message: String,
    override val isFatal: Boolean,
    override val sessionId: String?,
) : KlarnaMobileSDKError(name, message, isFatal, sessionId)
