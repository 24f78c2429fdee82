package com.selviren.mobile.sdk.core.util.platform

import android.content.Context
import android.content.res.Configuration

/**
 * Whether the device shows this context in night (dark) mode.
 */
internal fun Context.isNightModeOn(): Boolean {
    // Masks out the other uiMode bits, so only the night setting decides.
    return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
