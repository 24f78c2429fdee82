package com.selviren.mobile.sdk.core.communication

/**
 * The answer, as JSON, to the payment page's card scan request: the scanned card, or only the
 * request's id when no card was scanned.
 *
 * @property id the id of the page's request
 */
internal data class PgwCardScanResponse(
    var id: String?,
    val cardNumber: String?,
    val expirationMonth: String?,
    val expirationYear: String?,
    val cvvNumber: String?
)
