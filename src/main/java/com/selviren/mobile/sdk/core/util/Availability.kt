package com.selviren.mobile.sdk.core.util

/**
 * Whether an app on the device can handle something, e.g. an intent.
 */
enum class Availability {
    AVAILABLE,
    /**
     * A check was made and no installed app handles it, unlike UNCERTAIN, where no check was made.
     */
    UNAVAILABLE,

    /**
     * It could not be checked, e.g. because the url could not be parsed.
     */
    UNCERTAIN
}
