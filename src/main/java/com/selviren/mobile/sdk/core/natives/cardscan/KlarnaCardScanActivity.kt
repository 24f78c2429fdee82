package com.selviren.mobile.sdk.core.natives.cardscan

import android.content.Intent
import android.os.Bundle
import com.getbouncer.cardscan.base.ScanBaseActivity

/**
 * The scanner screen. The scanner library drives the camera and hands over the card it reads;
 * the screen shows where to hold the card and returns the card as its result, in the extras
 * "cardNumber", "expiryMonth" and "expiryYear".
 */
internal class KlarnaCardScanActivity : ScanBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(KlarnaCardScanOverlay(this, null))
    }

    override fun onCardScanned(numberResult: String?, month: String?, year: String?) {
        val result = Intent()
            .putExtra("cardNumber", numberResult)
            .putExtra("expiryMonth", month)
            .putExtra("expiryYear", year)
        // Any of the three extras may be null.
        setResult(RESULT_OK, result)
        // Finishing at once returns the result to the caller, so the scanner does not stay open
        // after a read.
        finish()
    }
}
