package com.selviren.mobile.sdk.core

/**
 * The way the merchant integrates the SDK. Its [name] is reported to the pages the SDK hosts.
 */
sealed class Integration(val name: String) {

    /**
     * The checkout view. [wrapper] is true when another framework wraps it.
     */
    class Checkout(val wrapper: Boolean) : Integration("checkout")

    /**
     * The remaining integrations are objects without a wrapper flag; only Checkout and Hybrid tell
     * whether another framework or component wraps them.
     */
    object ExpressButton : Integration("expressButton")

    /**
     * The merchant's own web view joined to the SDK. [wrapper] is true when another component
     * than the bare hybrid SDK joins it.
     */
    class Hybrid(val wrapper: Boolean) : Integration("hybrid")

    object OSM : Integration("osm")

    object PostPurchase : Integration("postPurchase")

    object SignInButton : Integration("signInButton")

    object StandaloneWebView : Integration("standaloneWebView")
}
