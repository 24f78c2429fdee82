/*
 * Stand-in for ScanBaseActivity of the card-scanner library com.getbouncer.cardscan.base, the
 * activity that drives the device's camera and reads the payment card in front of it; no package
 * registry serves the library. It holds only what the SDK calls and overrides. It does no camera
 * work, so it never reads a card and never calls onCardScanned.
 */
package com.getbouncer.cardscan.base;

import android.app.Activity;
import android.content.Context;

public abstract class ScanBaseActivity extends Activity {

    /** Prepares the scanner ahead of its first scan; the stand-in has nothing to prepare. */
    public static void warmUp(Context context) {
    }

    /** Called by the scanner with the card it has read: its number and expiry month and year. */
    protected abstract void onCardScanned(String numberResult, String month, String year);
}
