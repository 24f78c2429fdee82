package com.selviren.mobile.sdk.core.util.platform

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Uses the system's metrics, not a context's. For example, 10 dp at density 2.625 gives 26.
 */
internal object DimensionUtils {

    /**
     * [dp] density-independent pixels in pixels of the device's screen.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
