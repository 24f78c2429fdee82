/*
 * Keeps one shared list of card scan observers and hands each emitted result, a card or null, to
 * every registered observer in the order they were added. The instance is created lazily on first
 * access, and observers stay registered until removeObservers clears them all.
 */
package com.selviren.mobile.sdk.core.natives.cardscan

import java.util.ArrayList

class CardScanningObservable {

    private var observers = ArrayList<CardScanningObserver>()

    private fun notifyObservers(creditCard: KlarnaCreditCard?) {
        observers.forEach { it.onCardScanResult(creditCard) }
    }

    fun emit(creditCard: KlarnaCreditCard?) {
        notifyObservers(creditCard)
    }

    fun registerObserver(observer: CardScanningObserver) {
        // Registering the same observer again is ignored, so it is notified once per emit.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeObservers() {
        observers.clear()
    }

    companion object {
        private var INSTANCE: CardScanningObservable? = null

        @Synchronized
        private fun createInstance() {
            // Re-checked under the lock, so concurrent first callers keep one instance.
            val newInstance = INSTANCE ?: CardScanningObservable()
            INSTANCE = newInstance
        }

        @JvmStatic
        val instance: CardScanningObservable
            get() {
                if (null === INSTANCE) {
                    createInstance()
                }
                return INSTANCE!!
            }
    }
}
