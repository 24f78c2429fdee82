/*
 * Draws the card scanning frame: a semi-transparent black layer over the whole view, the rect area
 * redrawn with the inherited xfermode, and four L-shaped corner brackets just outside that rect.
 * setRect stores the rect, fixes the bracket length and requests a redraw, which onDraw then uses.
 */
package com.selviren.mobile.sdk.core.natives.cardscan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.getbouncer.cardscan.base.Overlay
import com.selviren.mobile.R
import com.selviren.mobile.sdk.core.util.platform.DimensionUtils

internal class KlarnaCardScanOverlay(context: Context, attrs: AttributeSet?) : Overlay(context, attrs) {
    private val paintAntiAlias: Paint
    private var lineLength = 0
    private val cornerDp = 6
    private val paint: Paint

    init {
        // Semi-transparent black layer drawn over the whole view
        paintAntiAlias = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
            // 192 of 255 keeps about three quarters of the black's opacity.
            alpha = 192
        }

        paint = Paint().apply {
            color = context.resources.getColor(R.color.cardscan_corners_klarna_inapp_sdk)
            style = Paint.Style.STROKE
            // 0.5 × 6 dp gives brackets 3 dp wide.
            strokeWidth = 0.5f * (DimensionUtils.dpToPx(cornerDp).toFloat())
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        // Until setRect is first called, nothing is drawn, not even the dark layer.
        if (rect != null) {
            canvas.drawPaint(paintAntiAlias)
            // The xfermode applies only to the rect draw and is cleared right after, so the next
            // full-view drawPaint blends normally.
            paintAntiAlias.xfermode = xfermode
            canvas.drawRect(rect, paintAntiAlias)
            paintAntiAlias.xfermode = null
            // 0.25 × 6 dp = 1.5 dp, half the stroke width; one end of each bracket line is
            // extended by this so the two strokes cover the corner square.
            val cornerStrokeWidth = 0.25f * (DimensionUtils.dpToPx(cornerDp).toFloat())
            var x: Float
            var y: Float

            // Top Left Corner
            x = rect.left - (DimensionUtils.dpToPx(1).toFloat())
            y = rect.top - (DimensionUtils.dpToPx(1).toFloat())
            oval.left = x
            oval.top = y
            oval.right = x + lineLength
            oval.bottom = y + lineLength
            canvas.drawLine(x, oval.bottom, x, y - cornerStrokeWidth, paint)
            canvas.drawLine(oval.right, oval.top, oval.left - cornerStrokeWidth, oval.top, paint)

            // Top Right Corner
            x = rect.right + (DimensionUtils.dpToPx(1).toFloat()) - lineLength
            y = rect.top - (DimensionUtils.dpToPx(1).toFloat())
            oval.left = x
            oval.top = y
            oval.right = x + lineLength
            oval.bottom = y + lineLength
            canvas.drawLine(oval.right, oval.bottom, oval.right, y - cornerStrokeWidth, paint)
            canvas.drawLine(oval.right + cornerStrokeWidth, oval.top, oval.left, oval.top, paint)

            // Bottom Right Corner
            x = rect.right + (DimensionUtils.dpToPx(1).toFloat()) - lineLength
            // Bottom corners likewise put the box's bottom edge 1 dp below rect.bottom.
            y = rect.bottom + (DimensionUtils.dpToPx(1).toFloat()) - lineLength
            oval.left = x
            oval.top = y
            oval.right = x + lineLength
            oval.bottom = y + lineLength
            canvas.drawLine(oval.right, oval.bottom + cornerStrokeWidth, oval.right, y, paint)
            canvas.drawLine(oval.right + cornerStrokeWidth, oval.bottom, oval.left, oval.bottom, paint)

            // Bottom Left Corner
            x = rect.left - (DimensionUtils.dpToPx(1).toFloat())
            y = rect.bottom + (DimensionUtils.dpToPx(1).toFloat()) - lineLength
            oval.left = x
            oval.top = y
            oval.right = x + lineLength
            oval.bottom = y + lineLength
            canvas.drawLine(x, oval.bottom + cornerStrokeWidth, x, y, paint)
            canvas.drawLine(oval.right, oval.bottom, oval.left - cornerStrokeWidth, oval.bottom, paint)
        }
    }

    override fun setRect(rect: RectF, lineLength: Int) {
        this.rect = rect
        // The corner length is fixed, the given one is ignored
        this.lineLength = DimensionUtils.dpToPx(20)
        // postInvalidate may be called off the UI thread and schedules onDraw with the new rect.
        postInvalidate()
    }

}
