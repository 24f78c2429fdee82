/*
 * Public post-purchase entry point that forwards authorization, initialization and render requests
 * to a PostPurchaseSDKController built from the host activity during construction. Each
 * configuration property stores its value and reports the change through the controller's log
 * helpers. If building the controller throws, it stays null, and every later request becomes an
 * SdkNotAvailable report. That report passes a fatal error to the registered callback and logs an
 * analytics error event. The callback is registered last in construction, after the controller
 * exists, so setCallback can send its analytics event through it.
 */
package com.selviren.mobile.sdk.api.postpurchase

import android.app.Activity
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaSingleComponent
import com.selviren.mobile.sdk.api.component.KlarnaStandaloneComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackInstancePayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.ConsoleLoggerModifier
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.postpurchase.PostPurchaseAction
import com.selviren.mobile.sdk.core.postpurchase.PostPurchaseSDKController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Entry point for accessing the Klarna Post Purchase SDK API.
 *
 * This is the main class that should be instantiated.
 *
 * For example:
 * ```
 *    KlarnaPostPurchaseSDK(
 *        hostActivity = this,
 *        environment = KlarnaEnvironment.STAGING,
 *        region = KlarnaRegion.EU,
 *        callback = this
 *    )
 * ```
 *
 * @param hostActivity [Activity] is a field for the constructor, which is used by internal processes.
 * @param region [KlarnaRegion] is an optional object, and it represents the region you use to register with Klarna.
 * @param environment [KlarnaEnvironment] is an optional object. For example, if you want to instantiate SDK against the staging environment, you can use `STAGING`.
 * @param callback [KlarnaPostPurchaseSDKCallback] is a callback interface for listening to the top-level events related to `KlarnaPostPurchaseSDK`.
 */
class KlarnaPostPurchaseSDK @JvmOverloads constructor(
    hostActivity: Activity,
    environment: KlarnaEnvironment? = null,
    region: KlarnaRegion? = null,
    callback: KlarnaPostPurchaseSDKCallback,
    resourceEndpoint: KlarnaResourceEndpoint? = null
) : KlarnaSingleComponent, KlarnaStandaloneComponent {

    override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_POST_PURCHASE.toSet()

    /**
     * During init this setter runs while the controller is still null, so init logs the
     * constructor value again through the new controller.
     */
    override var environment: KlarnaEnvironment? = null
        set(value) {
            field = value
            logSetEnvironment(value, postPurchaseSDKController)
        }

    override var region: KlarnaRegion? = null
        set(value) {
            field = value
            logSetRegion(value, postPurchaseSDKController)
        }

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            logSetEventHandler(value, postPurchaseSDKController)
        }

    /**
     * Has no backing field and reads and writes the process-wide Logger, so changing it on one
     * instance changes the level everywhere; writes are marked with the MERCHANT modifier.
     */
    override var loggingLevel: KlarnaLoggingLevel
        get() = Logger.loggingLevel
        set(value) {
            Logger.setLoggingLevel(value, ConsoleLoggerModifier.MERCHANT)
        }

    /**
     * The log call runs even for null, but null never overwrites the field: assigning null keeps
     * the previously set URL.
     */
    override var returnURL: String? = null
        set(value) {
            logSetReturnURL(value, postPurchaseSDKController)
            if (value != null) field = value
        }

    override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, postPurchaseSDKController)
        }

    override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, postPurchaseSDKController)
        }

    /**
     * Stored through WeakReferenceDelegate, so reads can return null; every use goes through a
     * safe call, which drops notifications when it is null.
     */
    internal var callback: KlarnaPostPurchaseSDKCallback? by WeakReferenceDelegate()

    internal var postPurchaseSDKController: PostPurchaseSDKController? = null

    /**
     * Property initializers run before this block, so postPurchaseSDKController is still null when
     * the setters below run.
     */
    init {
        // Set values for environment and region from constructor fields
        this.environment = environment
        this.region = region

        // Only set resourceEndpoint, if value is not null in constructor field
        // Otherwise, use the defaults
        resourceEndpoint?.let {
            this.resourceEndpoint = it
        }

        // Catching Throwable leaves the instance usable but controller-less; every later operation
        // then reports SdkNotAvailable instead of throwing.
        try {
            val controller = PostPurchaseSDKController(this, hostActivity)
            logSetRegion(region, controller)
            logSetEnvironment(environment, controller)
            resourceEndpoint?.let { logSetResourceEndpoint(it, controller) }
            postPurchaseSDKController = controller
        } catch (e: Throwable) {
            // No callback is registered yet, so only the analytics part of this report takes
            // effect. The following setCallback then finds no controller and reports again under
            // "setCallback", and that report reaches the new callback.
            reportSdkNotAvailable(operationName = "instantiate", errorMessage = e.message)
        }
        setCallback(callback)
    }

    @JvmOverloads
    fun authorizationRequest(
        clientId: String,
        scope: String,
        redirectUri: String,
        locale: String? = null,
        state: String? = null,
        loginHint: String? = null,
        responseType: String? = null
    ) {
        // Falls back to an SdkNotAvailable report named after the action when the controller is
        // null, which happens when construction failed.
        postPurchaseSDKController?.auth(clientId, scope, redirectUri, locale, state, loginHint, responseType) ?: reportSdkNotAvailable(
            operationName = PostPurchaseAction.PostPurchaseAuthorizationRequest.name
        )
    }

    @JvmOverloads
    fun initialize(locale: String, purchaseCountry: String, design: String? = null) {
        postPurchaseSDKController?.initializePostPurchase(locale, purchaseCountry, design) ?: reportSdkNotAvailable(
            operationName = PostPurchaseAction.PostPurchaseInitialize.name
        )
    }

    /**
     * Does nothing when no callback is registered or its reference has been cleared.
     */
    internal fun notifyError(error: KlarnaPostPurchaseError) {
        callback?.onError(this, error)
    }

    /**
     * Clears only if the given callback equals the current one, so removing a different callback
     * keeps the registration. The analytics event is still sent whenever a controller exists.
     */
    fun removeCallback(callback: KlarnaPostPurchaseSDKCallback) {
        if (this.callback == callback) {
            this.callback = null
        }
        postPurchaseSDKController?.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_REMOVED).withPayload(
                MerchantCallbackInstancePayload.create(
                    KlarnaPostPurchaseSDKCallback::class.java
                )
            )
        )
    }

    @JvmOverloads
    fun renderOperation(
        operationToken: String,
        locale: String? = null,
        redirectUri: String? = null
    ) {
        postPurchaseSDKController?.renderOperation(operationToken, locale, redirectUri) ?: reportSdkNotAvailable(
            operationName = PostPurchaseAction.PostPurchaseRenderOperation.name
        )
    }

    /**
     * Re-registering an equal callback does not reassign it but still sends the
     * MERCHANT_CALLBACK_SET event.
     */
    fun setCallback(callback: KlarnaPostPurchaseSDKCallback) {
        if (this.callback != callback) {
            this.callback = callback
        }
        postPurchaseSDKController?.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_SET).withPayload(
                MerchantCallbackInstancePayload.create(
                    KlarnaPostPurchaseSDKCallback::class.java
                )
            )
        ) ?: reportSdkNotAvailable(
            operationName = "setCallback"
        )
    }

    /**
     * Uses no controller state except an optional session id, so it works even when construction
     * failed.
     */
    private fun reportSdkNotAvailable(operationName: String? = null, errorMessage: String? = null) {
        notifyError(
            KlarnaPostPurchaseError(
                name = "SdkNotAvailable",
                message = "Klarna SDK is not available at this moment. Please try again later.",
                status = null,
                isFatal = true,
                sessionId = postPurchaseSDKController?.analyticsManager?.sessionId
            )
        )

        // Builds the message from optional parts. For example, operationName "instantiate" with
        // errorMessage "boom" gives "Klarna SDK is not available for action: instantiate. Error:
        // boom", and two nulls give "Klarna SDK is not available.".
        val eventBuilder = createErrorEvent(
            "sdkNotAvailable",
            "Klarna SDK is not available${operationName?.let { " for action: $operationName" } ?: ""}.${errorMessage?.let { " Error: $errorMessage" } ?: ""}"
        ).withParam("loggedFrom" to KlarnaPostPurchaseSDK::class.java.name)
        // Blank names still appear in the message text but are left out of the separate action
        // parameter.
        if (!operationName.isNullOrBlank()) {
            eventBuilder.withParam("action" to operationName)
        }
        // Logged through the global AnalyticLogger rather than the controller, so the event is
        // still recorded when no controller exists.
        AnalyticLogger.logEvent(eventBuilder)
    }
}
