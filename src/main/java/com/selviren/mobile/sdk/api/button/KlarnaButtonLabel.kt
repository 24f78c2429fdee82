package com.selviren.mobile.sdk.api.button

/**
 * The text of a button: the brand alone, or the brand with the product.
 */
enum class KlarnaButtonLabel {
    /**
     * KLARNA shows the brand alone; KLARNA_PRODUCT adds the product.
     */
    KLARNA,
    KLARNA_PRODUCT
}
