package com.selviren.mobile.sdk.core.webview.clients

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.WebResourceResponse
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.communication.PgwCardScanResponse
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.cardscan.CardScanningObservable
import com.selviren.mobile.sdk.core.natives.cardscan.CardScanningObserver
import com.selviren.mobile.sdk.core.natives.cardscan.KlarnaCardScanStartActivity
import com.selviren.mobile.sdk.core.natives.cardscan.KlarnaCreditCard
import com.selviren.mobile.sdk.core.util.CardScanUtils
import com.selviren.mobile.sdk.core.webview.clients.pgw.PgwWebViewClient
import java.util.concurrent.CountDownLatch

/**
 * Base WebViewClient with shared functionality for card scanning in derived clients
 */
internal open class CardScanningWebViewClient : PgwWebViewClient, CardScanningObserver {

    /**
     * Reassigned when an injected latch is given or after a previous scan counted it down, so it
     * is a var. Volatile, because the scan result counts it down on another thread.
     */
    @Volatile
    private var cardScanLatch = CountDownLatch(1)

    private var scannedCardResponse: PgwCardScanResponse? = null

    private val appContext: Context

    /**
     * Lets the caller supply the latch that cardScanResponse waits on.
     */
    constructor(parentComponent: SdkComponent?, context: Context, latch: CountDownLatch) : this(parentComponent, context) {
        this.cardScanLatch = latch
    }

    internal constructor(parentComponent: SdkComponent?, context: Context) : super(parentComponent) {
        this.appContext = context
    }

    internal fun getAppContext() = appContext

    /**
     * Blocks the calling thread until a scan result arrives; returns null without scanning when
     * card scanning is unsupported.
     */
    override fun cardScanResponse(id: String?): WebResourceResponse? {
        return if (isCardScanningSupported(appContext)) {
            try {
                sendAnalyticsEvent(
                    createAnalyticsEvent(Analytics.Event.CARD_SCANNING_REQUESTED)
                )
                // A latch already at zero would make await return at once with a stale or missing
                // result, so it is replaced before the scan starts and its result can arrive.
                if (cardScanLatch.count == 0L) {
                    cardScanLatch = CountDownLatch(1)
                }
                // Register as observer to receive the scanned card in onCardScanResult
                CardScanningObservable.instance.registerObserver(this@CardScanningWebViewClient)
                KlarnaCardScanStartActivity.warmUp(appContext)
                val cardScanIntent = Intent(appContext, KlarnaCardScanStartActivity::class.java)
                val sessionId = analyticsManager?.sessionId
                cardScanIntent.putExtra("session_id", sessionId)
                appContext.startActivity(cardScanIntent)
                // Blocks until onCardScanResult counts the latch down
                cardScanLatch.await()
            } catch (error: Throwable) {
                val cardScanningFailed = "failedToProcessCardScanning"
                val message = "Failed to start card scanning, exception: ${error.message}"
                logError(message)
                sendAnalyticsEvent(
                    createErrorEvent(
                        cardScanningFailed,
                        message
                    )
                )
            }
            // Also reached after a failure to start the scan, in which case the stored response
            // may be null or left from an earlier scan.
            val response = createCardScanResponse(
                id = id,
                response = scannedCardResponse
            )

            // Cleared so a later scan never answers with this card.
            scannedCardResponse = null

            response
        } else {
            null
        }
    }

    /**
     * Always counts the latch down, even when building the response throws, so the waiting
     * cardScanResponse cannot stay blocked by this path.
     */
    override fun onCardScanResult(creditCard: KlarnaCreditCard?) {
        try {
            // Build the response from the scanned card, or an empty one when there is no card
            scannedCardResponse = creditCard?.let {
                PgwCardScanResponse(
                    null,
                    cardNumber = it.cardNumber,
                    expirationMonth = it.expiryMonth,
                    expirationYear = it.expiryYear,
                    cvvNumber = it.cvv
                )
            } ?: PgwCardScanResponse(
                null,
                cardNumber = null,
                expirationMonth = null,
                expirationYear = null,
                cvvNumber = null
            )
        } catch (error: Throwable) {
            val cardScanningFailed = "failedToProcessCardScanning"
            val message = "Failed to create card scanning result response, exception: ${error.message}"
            logError(message)
            sendAnalyticsEvent(
                createErrorEvent(
                    cardScanningFailed,
                    message
                )
            )
        }
        cardScanLatch.countDown()
    }

    override fun cardScanningEnabledResponse(id: String?): WebResourceResponse? =
        createCardScanEnabledResponse(id = id, enabled = isCardScanningSupported(appContext))

    /**
     * Internal method to confirm that the card scanning is supported or not
     */
    private fun isCardScanningSupported(context: Context): Boolean {
        // True only when the device supports scanning, the "card-scanning" api feature is enabled
        // at level 1, the config asset enables it and a camera is present; a missing manager or
        // asset counts as disabled.
        return try {
            if (CardScanUtils.isSupported()) {
                val isCardScanningEnabledInApiFeatures =
                    apiFeaturesManager?.isEnabled("card-scanning", 1) ?: false
                if (isCardScanningEnabledInApiFeatures) {
                    // Falls back to a freshly created ConfigManager when none is injected.
                    val configManager = configManager ?: ConfigManager.createConfigManager()
                    val isCardScanningEnabledInConfig =
                        configManager.getAsset()?.isCardScanningEnabled() ?: false
                    isCardScanningEnabledInConfig &&
                        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                } else {
                    false
                }
            } else {
                false
            }
        } catch (exception: Throwable) {
            val cardScanningVerificationFailed = "failedToCheckIfCardScanningIsSupported"
            val message = "Failed to check if card scanning is supported, exception: ${exception.message}"
            logError(message)
            sendAnalyticsEvent(
                createErrorEvent(
                    cardScanningVerificationFailed,
                    message
                )
            )
            return false
        }
    }
}
