package com.selviren.mobile.sdk.core.util.platform

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores the clicks following a click within [MIN_CLICK_INTERVAL_MILLIS],
 * so a double tap starts a flow once.
 */
internal class SingleClickListener(private val onSingleClick: (View) -> Unit) : View.OnClickListener {

    private var lastClickTime: Long? = null

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        // The first click always passes. elapsedRealtime is used so that wall-clock changes cannot
        // block or release clicks.
        if (last != null && now - last < MIN_CLICK_INTERVAL_MILLIS) return
        // Only accepted clicks restart the interval, so steady tapping still gets one click
        // through per second.
        lastClickTime = now
        onSingleClick(view)
    }

    companion object {
        private const val MIN_CLICK_INTERVAL_MILLIS = 1000L
    }
}

internal fun View.setSingleClickListener(listener: SingleClickListener) {
    setOnClickListener(listener)
}
