package com.selviren.mobile.sdk.api.button

/**
 * The colours of a button. [AUTO] follows the device's night mode.
 */
enum class KlarnaButtonTheme {
    /**
     * KLARNA is a theme of its own, separate from LIGHT and DARK.
     */
    KLARNA,
    LIGHT,
    DARK,
    AUTO
}
