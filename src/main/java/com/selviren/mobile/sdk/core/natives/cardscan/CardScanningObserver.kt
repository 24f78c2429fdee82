/*
 * Receives each card scan result; the card may be null.
 */
package com.selviren.mobile.sdk.core.natives.cardscan

interface CardScanningObserver {
    fun onCardScanResult(creditCard: KlarnaCreditCard?)
}
