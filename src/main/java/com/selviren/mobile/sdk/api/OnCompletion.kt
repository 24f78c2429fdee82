package com.selviren.mobile.sdk.api

/**
 * Given to the merchant with a fullscreen transition; the merchant runs it once the transition is
 * done on its side.
 */
fun interface OnCompletion {
    /**
     * The next fullscreen step waits until the merchant calls this.
     */
    fun run()
}
