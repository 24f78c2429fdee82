package com.selviren.mobile.sdk.bridge

import com.selviren.mobile.sdk.api.options.KlarnaCheckoutOptions

/**
 * An interface for a set of commands in the Checkout API.
 */
interface KlarnaCheckoutAPI {

    /**
     * The associated checkout options
     */
    val checkoutOptions: KlarnaCheckoutOptions?

    /**
     * Sets the web content snippet
     *
     * @param snippet The web content snippet
     */
    fun setSnippet(snippet: String)

    /**
     * Resume checkout flow
     */
    fun resume()

    /**
     * Suspend the checkout flow
     */
    fun suspend()

}
