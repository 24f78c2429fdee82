package com.selviren.mobile.sdk.core.communication

/**
 * The answer, as JSON, to the payment page's question whether card scanning can be used.
 *
 * @property id the id of the page's request
 */
internal data class PgwCardScanEnabledResponse(
    val id: String?,
    val enabled: Boolean
)
