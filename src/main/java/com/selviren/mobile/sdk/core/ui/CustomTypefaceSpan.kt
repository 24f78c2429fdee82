package com.selviren.mobile.sdk.core.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.util.TypedValue

/**
 * Draws the text it covers in [typeface], and in the size set by [setTextSize] when there is one.
 * A null typeface leaves the text's own.
 */
internal class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    private var textSize: Float? = null

    /**
     * Sets the text size to [size] in [unit], one of the TypedValue.COMPLEX_UNIT_ units.
     */
    fun setTextSize(context: Context, unit: Int, size: Float) {
        // Stored in pixels, e.g. 16 in COMPLEX_UNIT_SP at a scaled density of 2 gives 32.
        textSize = TypedValue.applyDimension(unit, size, context.resources.displayMetrics)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        apply(textPaint)
    }

    /**
     * Measuring must apply the same paint changes as drawing, or the measured line widths won't
     * match the drawn text.
     */
    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }

    private fun apply(textPaint: TextPaint) {
        typeface?.let { textPaint.typeface = it }
        textSize?.let { textPaint.textSize = it }
    }
}
