package com.selviren.mobile.sdk.core.ui

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Calls the ClickableSpan a tap lifts on. A touch that is not on a link is not taken, so the text
 * view's own click handling still gets it.
 */
internal class SpannableLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val layout = widget.layout ?: return false
        // Converts the touch into layout coordinates by removing the padding and adding the
        // scroll.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull() ?: return false
        // Down and move events on a link are consumed too, but only the lift calls the link.
        if (event.action == MotionEvent.ACTION_UP) {
            link.onClick(widget)
        }
        return true
    }
}
