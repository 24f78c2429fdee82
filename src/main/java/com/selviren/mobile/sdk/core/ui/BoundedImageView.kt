package com.selviren.mobile.sdk.core.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that never measures larger than its maxWidth and maxHeight, whatever the layout
 * offers it.
 */
internal class BoundedImageView(context: Context) : AppCompatImageView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Capping after the normal measure means even an exact spec larger than maxWidth or
        // maxHeight is cut down.
        setMeasuredDimension(measuredWidth.coerceAtMost(maxWidth), measuredHeight.coerceAtMost(maxHeight))
    }
}
