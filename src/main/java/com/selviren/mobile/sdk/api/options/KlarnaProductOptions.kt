package com.selviren.mobile.sdk.api.options

/**
 * Options for the products a component loads.
 *
 * @property checkoutOptions the options of the checkout product, null for none
 */
class KlarnaProductOptions(val checkoutOptions: KlarnaCheckoutOptions? = null)
