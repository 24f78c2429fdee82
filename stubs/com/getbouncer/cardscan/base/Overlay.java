/*
 * Stand-in for the Overlay view of the card-scanner library com.getbouncer.cardscan.base, a
 * library that drives the device's camera to read payment cards and that no package registry
 * serves. It holds only the members the SDK's KlarnaCardScanOverlay uses; it draws nothing itself.
 */
package com.getbouncer.cardscan.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

public class Overlay extends View {

    /** Where the card is to be held; null until the scanner gives it through setRect. */
    protected RectF rect;

    /** The rectangle a corner of the card's frame is drawn in. */
    protected final RectF oval = new RectF();

    /** Clears the card's rectangle out of what is drawn under it. */
    protected final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public Overlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by the scanner with the card's rectangle and the length of its corners' lines. */
    public void setRect(RectF rect, int lineLength) {
        this.rect = rect;
        postInvalidate();
    }
}
