package com.selviren.mobile.sdk.api

/**
 * The look of a component. [AUTOMATIC] follows the device's night mode.
 */
enum class KlarnaTheme {
    LIGHT,
    DARK,
    AUTOMATIC;

    /**
     * The default is LIGHT rather than AUTOMATIC, so it ignores night mode.
     */
    companion object {

        /**
         * The theme of a component that is given none.
         */
        val default: KlarnaTheme
            get() = LIGHT
    }
}
