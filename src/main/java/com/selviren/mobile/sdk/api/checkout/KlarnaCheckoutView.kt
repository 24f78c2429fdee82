/*
 * Hosts the checkout flow in a FrameLayout that a merchant can inflate from XML or build in code,
 * and forwards snippet loading, resume and suspend to a CheckoutSDKController. Construction first
 * creates the controller and sends an initialization analytics event. It then applies
 * configuration from XML attributes and constructor arguments through the property setters, and
 * each setter reports the change through the controller. Attaching to and detaching from a window
 * send their own analytics events. If the controller could not be created, the public calls fall
 * back to reportSdkNotAvailable, which notifies the event handler and logs the failure.
 */
package com.selviren.mobile.sdk.api.checkout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.selviren.mobile.DebugManager
import com.selviren.mobile.R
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
import com.selviren.mobile.sdk.api.options.KlarnaCheckoutOptions
import com.selviren.mobile.sdk.bridge.KlarnaCheckoutAPI
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutViewAttachedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutViewDetachedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.checkout.CheckoutViewInitializedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackCalledPayload
import com.selviren.mobile.sdk.core.checkout.CheckoutSDKController
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.ConsoleLoggerModifier
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.instanceIdentifier
import com.selviren.mobile.sdk.core.util.platform.getKlarnaEnvironment
import com.selviren.mobile.sdk.core.util.platform.getKlarnaRegion
import com.selviren.mobile.sdk.core.util.platform.getKlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.util.platform.getStringValue
import com.selviren.mobile.sdk.core.util.platform.getKlarnaTheme
import com.selviren.mobile.sdk.core.webview.FlagSecureListener

/**
 * Public View that integrates Klarna Checkout into a merchant's layout.
 */
open class KlarnaCheckoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    eventHandler: KlarnaEventHandler? = null,
    environment: KlarnaEnvironment? = null,
    region: KlarnaRegion? = null,
    theme: KlarnaTheme? = null,
    resourceEndpoint: KlarnaResourceEndpoint? = null,
    returnURL: String? = null
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
), KlarnaCheckoutAPI, KlarnaSingleComponent, KlarnaStandaloneComponent {

    /**
     * Fixed to the checkout product and, unlike the properties below, not settable by the
     * merchant.
     */
    override val products = KlarnaProduct.KLARNA_CHECKOUT.toSet()

    /**
     * Each configurable setter stores the value and then passes it to a log helper together with
     * checkoutController, which is null if controller creation failed.
     */
    override var environment: KlarnaEnvironment? = null
        set(value) {
            field = value
            logSetEnvironment(value, checkoutController)
        }

    override var region: KlarnaRegion? = null
        set(value) {
            field = value
            logSetRegion(value, checkoutController)
        }

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            logSetEventHandler(value, checkoutController)
        }

    override var theme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, checkoutController)
        }

    override var resourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, checkoutController)
        }

    /**
     * The log call runs before validation, so a rejected value is still logged. Null skips
     * validation and is stored directly.
     */
    override var returnURL: String? = null
        set(value) {
            logSetReturnURL(value, checkoutController)

            value?.let { v ->
                validateReturnUrl(v)?.let { exception ->
                    val message = exception.message ?: "Invalid returnURL value: $value"
                    logError(message)

                    // The error goes out only when an event handler is set; it is non-fatal and
                    // carries the current analytics session id when one exists.
                    eventHandler?.let { eh ->
                        val sessionId = checkoutController?.analyticsManager?.sessionId
                        val error = KlarnaCheckoutSDKError(
                            name = "InvalidReturnUrlError",
                            message = message,
                            fatal = false,
                            sessionId = sessionId
                        )
                        eh.onError(this@KlarnaCheckoutView, error)
                        checkoutController.sendAnalyticsEvent(
                            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                                .withPayload(
                                    MerchantCallbackCalledPayload.create(
                                        interfaceName = KlarnaEventHandler::class.java,
                                        methodName = "onError",
                                        value = error.name
                                    )
                                )
                        )
                        // Leaving the setter here skips the assignment below, so a rejected URL
                        // keeps the previous returnURL.
                        return
                    }
                }
            }

            field = value
        }

    /**
     * Kept in Logger rather than in this view, with the MERCHANT modifier on writes.
     */
    override var loggingLevel: KlarnaLoggingLevel
        get() = Logger.loggingLevel
        set(level) = Logger.setLoggingLevel(level, ConsoleLoggerModifier.MERCHANT)

    /**
     * Null when the controller, its options controller or its product options are missing.
     */
    override val checkoutOptions: KlarnaCheckoutOptions?
        get() {
            return checkoutController?.optionsController?.productOptions?.checkoutOptions
        }

    /**
     * Stays null until the init block assigns it, and remains null if construction throws; every
     * forwarding method checks it before use.
     */
    internal var checkoutController: CheckoutSDKController? = null

    /**
     * Registered as an attach-state listener in init; its flag comes from
     * DebugManager.isDebugActive().
     */
    private val flagSecureListener = FlagSecureListener(DebugManager.isDebugActive())

    /**
     * Property initializers above run before this block, so checkoutController is still null until
     * the assignment below.
     */
    init {
        addOnAttachStateChangeListener(flagSecureListener)

        // Instantiate Checkout SDK
        try {
            checkoutController = CheckoutSDKController(
                checkoutView = this,
                integration = Integration.Checkout(false)
            )
        } catch (t: Throwable) {
            // Throwable is caught so that the view stays usable with a null controller. The
            // eventHandler property is not assigned yet at this point, so only the log and error
            // event in reportSdkNotAvailable fire, not onError.
            reportSdkNotAvailable("instantiate", t.message)
        }

        // Inside init, returnURL is the constructor parameter, and resourceEndpoint is still
        // KlarnaResourceEndpoint.default because applyAttributes has not run yet.
        checkoutController?.let { controller ->
            controller.sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.KCO_VIEW_INITIALIZED)
                    .withPayload(
                        CheckoutViewInitializedPayload(
                            returnURL = returnURL,
                            resourceEndpoint = this.resourceEndpoint,
                            viewInstanceID = instanceIdentifier()
                        )
                    )
            )
        }

        // Set field after SDK instantiation is complete, since the setter logs through the controller.
        if (eventHandler != null) {
            // Assigned before applyAttributes, so a returnURL rejected while attributes are
            // applied can already reach this handler.
            this.eventHandler = eventHandler
        }

        applyAttributes(
            attrs = attrs,
            environment = environment,
            region = region,
            theme = theme,
            resourceEndpoint = resourceEndpoint,
            returnURL = returnURL
        )
    }

    /**
     * Returns the controller's Throwable when the URL is rejected, and null when it is accepted.
     */
    private fun validateReturnUrl(url: String?): Throwable? {
        val controller = checkoutController

        return if (controller != null) {
            controller.handleReturnUrl(url)
        } else {
            // With no controller, the URL cannot be checked; returning null lets the setter store
            // it unvalidated.
            reportSdkNotAvailable("setReturnUrl")
            null
        }
    }

    /**
     * The instance identifier ties this attach event to the initialization and detach events of
     * the same view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkoutController?.let { controller ->
            controller.sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.KCO_VIEW_ATTACHED)
                    .withPayload(CheckoutViewAttachedPayload(instanceIdentifier()))
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        checkoutController?.let { controller ->
            controller.sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.KCO_VIEW_DETACHED)
                    .withPayload(CheckoutViewDetachedPayload(instanceIdentifier()))
            )
        }
    }

    /**
     * resume, setSnippet and suspend share one pattern: copy the controller into a local, forward
     * the call if it is present, otherwise report the action name.
     */
    override fun resume() {
        val controller = checkoutController

        if (controller != null) controller.resume()
        else reportSdkNotAvailable("resume")
    }

    override fun setSnippet(snippet: String) {
        val controller = checkoutController

        if (controller != null) controller.loadSnippet(snippet)
        else reportSdkNotAvailable("setSnippet")
    }

    override fun suspend() {
        val controller = checkoutController

        if (controller != null) controller.suspend()
        else reportSdkNotAvailable("suspend")
    }

    /**
     * For each setting, a value from XML attributes wins over the constructor argument. Theme and
     * resourceEndpoint then fall back to their defaults, while environment, region and returnURL
     * may end up null.
     */
    private fun applyAttributes(
        attrs: AttributeSet?,
        environment: KlarnaEnvironment? = null,
        region: KlarnaRegion? = null,
        theme: KlarnaTheme? = null,
        resourceEndpoint: KlarnaResourceEndpoint? = null,
        returnURL: String? = null
    ) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.KlarnaCheckoutView)

        // Assigning through the property runs its setter, so each setting is logged even when the
        // value is null.
        this.environment = styledAttrs.getKlarnaEnvironment(R.styleable.KlarnaCheckoutView_klarnaEnvironment)
            ?: environment

        this.region = styledAttrs.getKlarnaRegion(R.styleable.KlarnaCheckoutView_klarnaRegion)
            ?: region

        // For example, with no klarnaTheme attribute and a null theme argument, the chain yields
        // KlarnaTheme.default.
        this.theme = styledAttrs.getKlarnaTheme(R.styleable.KlarnaCheckoutView_klarnaTheme)
            ?: theme
                ?: KlarnaTheme.default

        this.resourceEndpoint = styledAttrs
            .getKlarnaResourceEndpoint(R.styleable.KlarnaCheckoutView_klarnaResourceEndpoint)
                ?: resourceEndpoint
                ?: KlarnaResourceEndpoint.default

        // Goes through the returnURL setter, so this value is validated and may be rejected with
        // an onError callback.
        this.returnURL = styledAttrs.getStringValue(R.styleable.KlarnaCheckoutView_klarnaReturnUrl)
            ?: returnURL

        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // after recycle.
        styledAttrs.recycle()
    }

    /**
     * Logs through AnalyticLogger directly rather than through the controller, because this path
     * runs when the controller may be null.
     */
    private fun reportSdkNotAvailable(action: String? = null, error: String? = null) {
        eventHandler?.let { handler ->
            val sessionId = checkoutController?.analyticsManager?.sessionId
            // Marked fatal, unlike the non-fatal InvalidReturnUrlError from the returnURL setter.
            val analyticError = KlarnaCheckoutSDKError(
                name = "SdkNotAvailable",
                message = "Klarna SDK is not available at this moment. Please try again later.",
                fatal = true,
                sessionId = sessionId
            )
            handler.onError(this, analyticError)
            AnalyticLogger.logEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                    .withPayload(
                        MerchantCallbackCalledPayload.create(
                            interfaceName = KlarnaEventHandler::class.java,
                            methodName = "onError",
                            value = analyticError.name
                        )
                    )
            )
        }
        // For example, action "resume" with error "boom" yields "Klarna SDK is not available for
        // action: resume. Error: boom".
        val logMessage = buildString {
            append("Klarna SDK is not available")
            append(action?.let { " for action: $it" })
            append(".")
            append(error?.let { " Error: $it" } ?: "")
        }
        logError(logMessage)
        AnalyticLogger.logEvent(
            createErrorEvent(name = "sdkNotAvailable", message = logMessage)
                .withParam("loggedFrom" to javaClass.name)
                .apply {
                    // A blank action adds no action param, so the event keeps only loggedFrom.
                    if (action != null && action.isNotBlank()) withParam("action" to action)
                }
        )
    }
}
