package com.selviren.mobile.sdk.core.natives.cardscan

/**
 * For card scan. This is customized class to handle credit card
 * details from KlarnaCardScan module
 */
data class KlarnaCreditCard(
    val cardNumber: String?,
    val expiryMonth: String?,
    val expiryYear: String?,
    val cvv: String?,
)
