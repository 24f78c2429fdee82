package com.selviren.mobile.sdk.core.util

internal object CardScanUtils {

    /**
     * Whether the card scanning library is part of the app; the merchant may leave it out.
     */
    fun isSupported(): Boolean {
        return try {
            // Looked up by name, so this file compiles without the library.
            Class.forName("com.getbouncer.cardscan.base.ScanBaseActivity")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
