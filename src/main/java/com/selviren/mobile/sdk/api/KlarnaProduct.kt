package com.selviren.mobile.sdk.api

/**
 * The products a component can render or load.
 */
enum class KlarnaProduct {
    KLARNA_CHECKOUT,
    KLARNA_EXPRESS_BUTTON,
    KLARNA_POST_PURCHASE,
    KLARNA_SIGN_IN;

    /**
     * A set holding only this product, for a component that renders one product.
     */
    fun toSet(): Set<KlarnaProduct> = setOf(this)

    /**
     * all() takes every constant, so a new product becomes loadable through it with no other
     * change.
     */
    companion object {

        /**
         * Every product, for a component that can load any of them.
         */
        fun all(): Set<KlarnaProduct> = values().toSet()
    }
}
