package com.selviren.mobile.sdk.core.util.platform

import android.view.View.MeasureSpec

/**
 * The measure specs for a view that prefers [preferredWidth] x [preferredHeight] and may not grow
 * past [maxWidth] x [maxHeight]. An exact spec is kept; otherwise the preferred size, capped by
 * the maximum and the space given, becomes an exact spec.
 *
 * @return the width and height measure specs
 */
internal fun measureWithinBounds(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int,
    preferredWidth: Int,
    maxWidth: Int,
    preferredHeight: Int,
    maxHeight: Int
): Pair<Int, Int> {
    return boundedMeasureSpec(widthMeasureSpec, preferredWidth, maxWidth) to
        boundedMeasureSpec(heightMeasureSpec, preferredHeight, maxHeight)
}

private fun boundedMeasureSpec(measureSpec: Int, preferredSize: Int, maxSize: Int): Int {
    val size = when (MeasureSpec.getMode(measureSpec)) {
        // An exact spec is returned unchanged, even when it is larger than maxSize.
        MeasureSpec.EXACTLY -> return measureSpec
        // For example, preferred 300, max 200 and at most 250 offered gives exactly 200.
        MeasureSpec.AT_MOST -> minOf(preferredSize, maxSize, MeasureSpec.getSize(measureSpec))
        else -> minOf(preferredSize, maxSize)
    }
    return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
}
