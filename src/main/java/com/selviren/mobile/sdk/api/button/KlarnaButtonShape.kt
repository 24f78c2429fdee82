package com.selviren.mobile.sdk.api.button

/**
 * The outline of a button.
 */
enum class KlarnaButtonShape {
    /**
     * Unlike the other enums here, these have no companion default.
     */
    ROUNDED_RECT,
    RECTANGLE,
    PILL
}
