package com.selviren.mobile.sdk.core.natives.cardscan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.getbouncer.cardscan.base.ScanBaseActivity
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.AnalyticsEvent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent

internal class KlarnaCardScanStartActivity : Activity() {

    var analyticsManager: AnalyticsManager? = null

    /**
     * Called when the activity is starting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // warms up the card scanner
        warmUp(this)
        // This may be null. Analytics are then created without a session id.
        val sessionId: String? = intent.getStringExtra(CardScanningConstants.KEY_SESSION_ID)
        analyticsManager = AnalyticsManager(null, AnalyticLogger.create(null, sessionId))
        // A re-created activity already has its scan activity open and only waits for its result.
        if (savedInstanceState != null) return
        val scanIntent = Intent(this, KlarnaCardScanActivity::class.java)
        if (intent != null) {
            // All extras from the launching intent are passed on to the scan activity unchanged.
            scanIntent.putExtras(intent)
        }
        // The companion apiKey is passed as it stands, including null when it was never set.
        scanIntent.putExtra("apiKey", apiKey)
        startActivityForResult(scanIntent, REQUEST_CODE)
    }

    /**
     * private method to check the request code
     * @return true if the result comes from the card scan activity
     */
    private fun isScanResult(requestCode: Int): Boolean {
        return requestCode == REQUEST_CODE
    }

    /**
     * This method receives the result from card scan Activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored and do not finish this activity.
        if (isScanResult(requestCode)) {
            if (resultCode == RESULT_OK) {
                val creditCard = creditCardFromResult(data)
                if (creditCard != null) {
                    // The success and expiry events are independent. A card with a number but no
                    // expiry logs only success.
                    if (!creditCard.cardNumber.isNullOrBlank()) {
                        logAnalyticEvent(createAnalyticsEvent(Analytics.Event.CARD_SCANNING_SUCCESS))
                    }
                    if (!creditCard.expiryYear.isNullOrBlank() && !creditCard.expiryMonth.isNullOrBlank()) {
                        logAnalyticEvent(createAnalyticsEvent(Analytics.Event.CARD_SCANNING_EXPIRATION_DETECTED))
                    }
                    // A card is emitted only when the number is non-blank. An OK result without
                    // one emits null, so the page waiting for the scan still gets its answer.
                    CardScanningObservable.instance.emit(creditCard)
                } else {
                    CardScanningObservable.instance.emit(null)
                }
            } else {
                when (resultCode) {
                    RESULT_CANCELED -> {
                        logAnalyticEvent(createAnalyticsEvent(Analytics.Event.CARD_SCANNING_CLOSED_BY_USER))
                    }

                    // The code maps result 51000 to the permission-rejected event.
                    51000 -> {
                        logAnalyticEvent(createAnalyticsEvent(Analytics.Event.CARD_SCANNING_PERMISSION_REJECTED))
                    }
                }
                // Every non-OK result emits null, including codes with no analytics event.
                CardScanningObservable.instance.emit(null)
            }
            finish()
        }
    }

    private fun logAnalyticEvent(builder: AnalyticsEvent.Builder) {
        analyticsManager?.logEvent(builder)
    }

    /**
     * Private method to convert the result intent to KlarnaCreditCard object
     * @return credit card object
     */
    private fun creditCardFromResult(intent: Intent?): KlarnaCreditCard? {
        var creditCard: KlarnaCreditCard? = null
        // No card is built unless a non-blank number is present. The cvv is always null.
        if (null != intent && !intent.getStringExtra("cardNumber")
                .isNullOrBlank()
        ) {
            creditCard = KlarnaCreditCard(
                cardNumber = intent.getStringExtra("cardNumber"),
                expiryMonth = intent.getStringExtra("expiryMonth"),
                expiryYear = intent.getStringExtra("expiryYear"),
                cvv = null
            )
        }
        return creditCard
    }

    companion object {
        /**
         * Request Code used to identify the result intent
         */
        private const val REQUEST_CODE = 51234
        var apiKey: String? = null

        fun warmUp(context: Context) {
            ScanBaseActivity.warmUp(context)
        }
    }
}
