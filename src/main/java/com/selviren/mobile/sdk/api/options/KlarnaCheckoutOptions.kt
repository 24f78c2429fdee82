package com.selviren.mobile.sdk.api.options

/**
 * Options of the checkout product, handed in through [KlarnaProductOptions].
 */
class KlarnaCheckoutOptions
