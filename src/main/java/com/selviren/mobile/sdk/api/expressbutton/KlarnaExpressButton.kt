/*
 * Builds a tappable button view on LinearLayout whose init block resolves each setting from XML
 * attributes first, then constructor arguments, then fixed defaults. It wires an
 * ExpressButtonController and an ExpressButtonRenderer to the view. The controller holds clientId
 * and locale, validates them and sends analytics, while the renderer holds label, shape and theme
 * and draws the button. The init order matters: the event handler is set first, so errors from
 * creating the controller, validating returnURL and validating clientId can all reach it. Each
 * call into the event handler is followed by a MERCHANT_CALLBACK_CALLED analytics event. Instance
 * state is saved as a Bundle and replayed through the same setters on restore.
 */
package com.selviren.mobile.sdk.api.expressbutton

import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.component.KlarnaSingleComponent
import com.selviren.mobile.sdk.api.component.KlarnaStandaloneComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics.Event.KEB_INITIALIZED
import com.selviren.mobile.sdk.core.analytics.Analytics.Event.KEB_ON_CLICK_ACTION
import com.selviren.mobile.sdk.core.analytics.Analytics.Event.MERCHANT_CALLBACK_CALLED
import com.selviren.mobile.sdk.core.analytics.model.payload.expressbutton.ExpressButtonInitializedPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackCalledPayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.expressbutton.ExpressButtonController
import com.selviren.mobile.sdk.core.expressbutton.ExpressButtonDefaultValues
import com.selviren.mobile.sdk.core.expressbutton.ExpressButtonRenderer
import com.selviren.mobile.sdk.core.klarnabutton.KlarnaButtonRenderer
import com.selviren.mobile.sdk.core.log.ConsoleLoggerModifier
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.platform.SingleClickListener
import com.selviren.mobile.sdk.core.util.platform.getButtonLabelValue
import com.selviren.mobile.sdk.core.util.platform.getButtonShapeValue
import com.selviren.mobile.sdk.core.util.platform.getButtonThemeValue
import com.selviren.mobile.sdk.core.util.platform.getKlarnaEnvironment
import com.selviren.mobile.sdk.core.util.platform.getKlarnaRegion
import com.selviren.mobile.sdk.core.util.platform.getKlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.util.platform.getStringValue
import com.selviren.mobile.sdk.core.util.platform.getKlarnaTheme
import com.selviren.mobile.sdk.core.util.platform.setSingleClickListener

/**
 * Klarna Express Button view. Taps on the button are reported to the event handler
 * as a "user-tapped-button" product event.
 */
open class KlarnaExpressButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    clientId: String? = null, locale: String? = null, buttonTheme: KlarnaButtonTheme? = null,
    buttonShape: KlarnaButtonShape? = null, buttonLabel: KlarnaButtonLabel? = null,
    eventHandler: KlarnaEventHandler? = null,
    environment: KlarnaEnvironment? = null, region: KlarnaRegion? = null, theme: KlarnaTheme? = null,
    resourceEndpoint: KlarnaResourceEndpoint? = null, returnURL: String? = null
) : LinearLayout(context, attrs, defStyleAttr), KlarnaSingleComponent, KlarnaStandaloneComponent {

    /**
     * Set of KlarnaProduct values for this component
     */
    final override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_EXPRESS_BUTTON.toSet()

    /**
     * Event handler for Klarna Express Button
     */
    final override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            // During init this setter runs before the controller is created, so logSetEventHandler
            // then receives a null controller; later assignments see the live one.
            field = value
            logSetEventHandler(value, controller)
        }

    /**
     * Backend environment for Klarna Express Button
     */
    final override var environment: KlarnaEnvironment? = null
        set(value) {
            // First assigned from setComponentProperties during init, after the controller exists,
            // so the log call gets the controller whenever its construction succeeded.
            field = value
            logSetEnvironment(value, controller)
        }

    /**
     * Data center region of Klarna Express Button
     */
    final override var region: KlarnaRegion? = null
        set(value) {
            // Set at init from the XML attribute, the constructor argument or
            // ExpressButtonDefaultValues.defaultRegion, in that order of precedence.
            field = value
            logSetRegion(value, controller)
        }

    /**
     * Theme to be preset in Klarna Express Button
     */
    final override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            // Non-null, unlike environment and region; setComponentProperties always replaces the
            // initial default with a resolved value.
            field = value
            logSetTheme(value, controller)
        }

    /**
     * Resource endpoint override for Klarna Express Button
     */
    final override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            // Resolved at init the same way as theme: XML attribute, then constructor argument,
            // then KlarnaResourceEndpoint.default.
            field = value
            logSetResourceEndpoint(value, controller)
        }

    /**
     * Return URL of Klarna Express Button. An invalid value is reported to the event handler
     * and is not stored when an event handler is set.
     */
    final override var returnURL: String? = null
        set(value) {
            // Logged before validation, so rejected values appear in the log too.
            logSetReturnURL(value, controller)
            if (value != null) {
                // processReturnURL yields an error for an invalid value; with no controller the
                // call is skipped, error is null and the value is stored without any check.
                val error = controller?.processReturnURL(value)
                if (error != null) {
                    // Falls back to a message that names the value when the error carries none.
                    val message = error.message ?: "Invalid returnUrl value: $value"
                    logError(message = message)
                    // The early return happens only with a handler present; without one, the
                    // invalid value is logged and then still stored by the assignment below.
                    eventHandler?.let { eventHandler ->
                        val analyticsSessionId = controller?.analyticsManager?.sessionId
                        val klarnaExpressButtonError =
                            KlarnaExpressButtonError(
                                name = "InvalidReturnUrlError",
                                message = message,
                                isFatal = false,
                                sessionId = analyticsSessionId
                            )
                        // Reported as non-fatal, and the previously stored returnURL stays in
                        // place.
                        eventHandler.onError(component = this, error = klarnaExpressButtonError)
                        controller.sendAnalyticsEvent(
                            event = createAnalyticsEvent(MERCHANT_CALLBACK_CALLED)
                                .withPayload(
                                    MerchantCallbackCalledPayload.create(
                                        interfaceName = KlarnaEventHandler::class.java,
                                        methodName = "onError",
                                        value = klarnaExpressButtonError.name,
                                    )
                                )
                        )
                        // Leaves the setter before the assignment below, so the field keeps its
                        // old value.
                        return
                    }
                }
            }

            // A null value clears the URL without any validation.
            field = value
        }

    /**
     * Console logging level of the SDK
     */
    final override var loggingLevel: KlarnaLoggingLevel
        get() = Logger.loggingLevel
        set(value) = Logger.setLoggingLevel(value, ConsoleLoggerModifier.MERCHANT)

    /**
     * Controller of Klarna Express Button
     */
    internal var controller: ExpressButtonController? = null

    /**
     * Renderer of the button UI
     */
    private var renderer: KlarnaButtonRenderer? = null

    /**
     * Label to be shown in Klarna Express Button
     */
    var buttonLabel: KlarnaButtonLabel
        get() = renderer?.label ?: KlarnaButtonLabel.KLARNA_PRODUCT
        set(value) {
            // The renderer owns the label and re-renders only on a real change; while renderer is
            // null the assignment is dropped and the getter reports KLARNA_PRODUCT.
            if (renderer?.label != value) {
                renderer?.label = value
                renderer?.render()
            }
        }

    /**
     * Shape of Klarna Express Button
     */
    var buttonShape: KlarnaButtonShape
        get() = renderer?.shape ?: KlarnaButtonShape.ROUNDED_RECT
        set(value) {
            // Same pattern as buttonLabel, with ROUNDED_RECT reported while no renderer exists.
            if (renderer?.shape != value) {
                renderer?.shape = value
                renderer?.render()
            }
        }

    /**
     * Klarna theme of Klarna Express Button
     */
    var buttonTheme: KlarnaButtonTheme
        get() = renderer?.theme ?: KlarnaButtonTheme.KLARNA
        set(value) {
            // Same pattern again, with KLARNA reported while no renderer exists.
            if (renderer?.theme != value) {
                renderer?.theme = value
                renderer?.render()
            }
        }

    /**
     * Client ID of Klarna Express Button
     */
    var clientId: String?
        get() =
            controller?.clientId
        set(value) {
            // With no controller, clientId is null, so a non-null value passes the check but
            // is not stored anywhere. A changed value re-runs the init error check or re-renders.
            if (controller?.clientId != value) {
                controller?.clientId = value
                updateButtonState()
            }
        }

    /**
     * Locale ID of Klarna Express Button
     */
    var locale: String?
        get() =
            controller?.locale
        set(value) {
            // A changed locale goes through updateButtonState, which re-runs validateClientId and
            // renders only if that passes; with no controller nothing is stored.
            if (controller?.locale != value) {
                controller?.locale = value
                updateButtonState()
            }
        }

    init {
        // Check for an early event handler before proceeding
        if (eventHandler != null) {
            // Assigned before anything else, so errors from controller creation, the returnURL
            // setter and updateButtonState can all reach the handler.
            this@KlarnaExpressButton.eventHandler = eventHandler
        }

        // Set an Android view ID on the element
        if (id == NO_ID) {
            // The fallback ID is used only when the layout gave none, so an android:id from XML is
            // kept; the framework saves and restores state only for views that have an ID.
            id = R.id.klarna_express_button_klarna_inapp_sdk
        }

        // The XML attribute wins over the constructor argument: with clientId "abc" in XML and
        // "xyz" passed in code, finalClientId is "abc".
        val finalClientId = readStringAttribute(attrs, R.styleable.KlarnaExpressButton_klarnaExpressButtonClientId)
            ?: clientId
        // With neither an XML attribute nor a constructor argument, the locale becomes "en-US".
        val finalLocale = readStringAttribute(attrs, R.styleable.KlarnaExpressButton_klarnaExpressButtonLocale)
            ?: locale ?: "en-US"

        // Initialize the controller and the renderer instances
        try {
            // On failure the controller stays null, and every controller-guarded step below is
            // skipped, including analytics, validation and the click tracking.
            controller = ExpressButtonController(
                klarnaExpressButton = this,
                clientId = finalClientId,
                locale = finalLocale,
            )
        } catch (throwable: Throwable) {
            // Reports with action "instantiate" and the throwable's message, which may be null.
            sdkNotAvailableError(action = "instantiate", errorMessage = throwable.message)
        }

        // Runs after the controller exists, so these setters log through it and returnURL is
        // validated by it.
        setComponentProperties(
            attrs = attrs,
            environment = environment,
            region = region,
            theme = theme,
            endpoint = resourceEndpoint,
            returnUrl = returnURL
        )

        // The visual settings use the same precedence: XML attribute, then constructor argument,
        // then a fixed default.
        val finalButtonTheme = readButtonTheme(attrs) ?: buttonTheme ?: KlarnaButtonTheme.KLARNA
        val finalButtonShape = readButtonShape(attrs) ?: buttonShape ?: KlarnaButtonShape.ROUNDED_RECT
        val finalButtonLabel = readButtonLabel(attrs) ?: buttonLabel ?: KlarnaButtonLabel.KLARNA_PRODUCT
        // Created after the component properties; until this assignment the buttonTheme,
        // buttonShape and buttonLabel setters have no effect.
        renderer =
            ExpressButtonRenderer(
                keb = this,
                buttonTheme = finalButtonTheme,
                buttonShape = finalButtonShape,
                buttonLabel = finalButtonLabel,
                controller = controller
            )

        // The payload takes the resolved clientId, locale and button values, but region,
        // environment, theme, resourceEndpoint and returnURL as the raw constructor arguments, not
        // the values resolved from attributes.
        trackInitialized(
            clientId = finalClientId,
            locale = finalLocale,
            buttonTheme = finalButtonTheme,
            buttonShape = finalButtonShape,
            buttonLabel = finalButtonLabel,
            region = region,
            environment = environment,
            theme = theme,
            resourceEndpoint = resourceEndpoint,
            returnURL = returnURL
        )

        // Installed after the controller and renderer are assigned, which the click handler reads.
        setupClick()

        // The first render happens here, and only if validateClientId passes; otherwise the
        // handler gets the init error and this call draws nothing.
        updateButtonState()
    }

    private fun updateButtonState() {
        // With no controller, this does nothing: no validation, no error and no render.
        controller?.let { controller ->
            val initError = controller.validateClientId()
            if (initError != null) {
                // Without a handler the validation error is dropped, and the button is not
                // rendered by this call.
                eventHandler?.let { eventHandler ->
                    eventHandler.onError(component = this, error = initError)
                    controller.sendAnalyticsEvent(
                        event = createAnalyticsEvent(MERCHANT_CALLBACK_CALLED)
                            .withPayload(
                                MerchantCallbackCalledPayload.create(
                                    interfaceName = KlarnaEventHandler::class.java,
                                    methodName = "onError",
                                    value = initError.name,
                                )
                            )
                    )
                }
            } else {
                // Runs only when validateClientId returned null, so every successful clientId or
                // locale change redraws the button.
                renderer?.render()
            }
        }
    }

    private fun setupClick() {
        // Each tap that reaches the listener first sends KEB_ON_CLICK_ACTION and calls trackClick,
        // then informs the handler.
        setSingleClickListener(
            SingleClickListener {
                controller?.let { controller ->
                    controller.sendAnalyticsEvent(
                        event = createAnalyticsEvent(KEB_ON_CLICK_ACTION)
                    )
                    controller.trackClick()
                }
                eventHandler?.let { eventHandler ->
                    val analyticsSessionId = controller?.analyticsManager?.sessionId
                    // The event carries the products set and the analytics session ID, which is
                    // null when no controller exists.
                    val event = KlarnaProductEvent(
                        action = "user-tapped-button",
                        product = products,
                        params = emptyMap(),
                        sessionId = analyticsSessionId,
                    )
                    eventHandler.onEvent(component = this, event = event)
                    // Sent only after onEvent returns, so a handler that throws skips this
                    // analytics event.
                    controller.sendAnalyticsEvent(
                        event = createAnalyticsEvent(MERCHANT_CALLBACK_CALLED)
                            .withPayload(
                                MerchantCallbackCalledPayload.create(
                                    interfaceName = KlarnaEventHandler::class.java,
                                    methodName = "onEvent",
                                    value = event.action,
                                )
                            )
                    )
                }
            }
        )
    }

    /**
     * Each reader obtains its own TypedArray and recycles it after reading one value, once the
     * value has been read.
     */
    private fun readButtonShape(attr: AttributeSet?): KlarnaButtonShape? =
        with(obtainTypedArray(attrs = attr)) {
            getButtonShapeValue(R.styleable.KlarnaExpressButton_klarnaButtonShape).also { recycle() }
        }

    private fun readButtonTheme(attr: AttributeSet?): KlarnaButtonTheme? =
        with(obtainTypedArray(attrs = attr)) {
            getButtonThemeValue(R.styleable.KlarnaExpressButton_klarnaButtonTheme).also { recycle() }
        }

    private fun readButtonLabel(attr: AttributeSet?): KlarnaButtonLabel? =
        with(obtainTypedArray(attrs = attr)) {
            getButtonLabelValue(R.styleable.KlarnaExpressButton_klarnaButtonLabel).also { recycle() }
        }

    private fun setComponentProperties(
        attrs: AttributeSet?,
        environment: KlarnaEnvironment? = null,
        region: KlarnaRegion? = null,
        theme: KlarnaTheme? = null,
        endpoint: KlarnaResourceEndpoint? = null,
        returnUrl: String? = null
    ) = with(obtainTypedArray(attrs = attrs)) {
        // Each value goes through its property setter, so it is logged through the controller;
        // returnURL comes last and is validated, which can call the handler's onError.
        this@KlarnaExpressButton.environment =
            getKlarnaEnvironment(R.styleable.KlarnaExpressButton_klarnaEnvironment)
                ?: environment ?: KlarnaEnvironment.default
        // The default comes from ExpressButtonDefaultValues rather than from KlarnaRegion.
        this@KlarnaExpressButton.region =
            getKlarnaRegion(R.styleable.KlarnaExpressButton_klarnaRegion)
                ?: region ?: ExpressButtonDefaultValues.defaultRegion
        this@KlarnaExpressButton.theme =
            getKlarnaTheme(R.styleable.KlarnaExpressButton_klarnaTheme)
                ?: theme ?: KlarnaTheme.default
        this@KlarnaExpressButton.resourceEndpoint =
            getKlarnaResourceEndpoint(R.styleable.KlarnaExpressButton_klarnaResourceEndpoint)
                ?: endpoint ?: KlarnaResourceEndpoint.default
        // There is no default here: with neither an attribute nor an argument, returnURL is set to
        // null.
        this@KlarnaExpressButton.returnURL =
            getStringValue(R.styleable.KlarnaExpressButton_klarnaReturnUrl)
                ?: returnUrl
        // One recycle covers all five reads from this shared array.
        recycle()
    }

    /**
     * Used for clientId and locale, which must be read before the controller is created.
     */
    private fun readStringAttribute(attr: AttributeSet?, attrId: Int): String? =
        with(obtainTypedArray(attrs = attr)) {
            getStringValue(attrId).also { recycle() }
        }

    private fun obtainTypedArray(attrs: AttributeSet?): TypedArray {
        // The callers pass index constants of the KlarnaExpressButton styleable, which this array
        // is obtained for.
        return context.obtainStyledAttributes(attrs, R.styleable.KlarnaExpressButton)
    }

    /**
     * Reports that the SDK is not available to the event handler's onError method,
     * the log and analytics.
     * @param errorMessage [String] - provides an optional error message.
     */
    private fun sdkNotAvailableError(
        action: String? = null,
        errorMessage: String? = null
    ) {
        // AnalyticLogger is used instead of sendAnalyticsEvent because this path runs when the controller
        // could not be created.
        eventHandler?.let { eventHandler ->
            val analyticsSessionId = controller?.analyticsManager?.sessionId
            // This is reached only from init after the controller failed, so sessionId resolves to
            // null; marked fatal, unlike the returnURL error.
            val klarnaExpressButtonError =
                KlarnaExpressButtonError(
                    name = "SdkNotAvailable",
                    message = "Klarna SDK is not available at this moment. Please try again later.",
                    isFatal = true,
                    sessionId = analyticsSessionId
                )
            eventHandler.onError(component = this, error = klarnaExpressButtonError)
            AnalyticLogger.logEvent(
                analyticsEvent = createAnalyticsEvent(MERCHANT_CALLBACK_CALLED)
                    .withPayload(
                        MerchantCallbackCalledPayload.create(
                            interfaceName = KlarnaEventHandler::class.java,
                            methodName = "onError",
                            value = klarnaExpressButtonError.name
                        )
                    )
            )
        }
        // With action "instantiate" and errorMessage "timeout", the text ends "not available for
        // action: instantiate. Error: timeout"; a null errorMessage drops the Error part through
        // orEmpty.
        val message =
            "Klarna SDK is not available${action?.let { " for action: $action" }}.${errorMessage?.run { " Error: $this" }.orEmpty()}"
        logError(
            message = message
        )
        // This error event is logged whether or not a handler is set, unlike the callback event
        // above.
        AnalyticLogger.logEvent(
            analyticsEvent = createErrorEvent(name = "sdkNotAvailable", message = message)
                .withParam("loggedFrom" to this::class.java.name)
                .apply {
                    if (!action.isNullOrBlank()) {
                        withParam("action" to action)
                    }
                }
        )
    }

    private fun trackInitialized(
        clientId: String?,
        locale: String?,
        buttonTheme: KlarnaButtonTheme?,
        buttonShape: KlarnaButtonShape?,
        buttonLabel: KlarnaButtonLabel?,
        region: KlarnaRegion?,
        environment: KlarnaEnvironment?,
        theme: KlarnaTheme?,
        resourceEndpoint: KlarnaResourceEndpoint?,
        returnURL: String?
    ) {
        // Nothing is sent when controller creation failed.
        controller?.let { controller ->
            controller.sendAnalyticsEvent(
                event = createAnalyticsEvent(KEB_INITIALIZED)
                    .withPayload(
                        ExpressButtonInitializedPayload(
                            clientId = clientId,
                            locale = locale,
                            buttonTheme = buttonTheme,
                            buttonShape = buttonShape,
                            buttonLabel = buttonLabel,
                            region = region,
                            environment = environment,
                            theme = theme,
                            resourceEndpoint = resourceEndpoint,
                            returnURL = returnURL
                        )
                    )
            )
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a Bundle such as the one from onSaveInstanceState is handled here; any other state
        // goes straight to the superclass.
        if (state is Bundle) {
            try {
                // These go through the public setters, so clientId and locale each re-run
                // updateButtonState and returnURL is validated again; null entries are skipped.
                state.getString(KEY_CLIENT_ID)?.let { storedClientId ->
                    clientId = storedClientId
                }
                state.getString(KEY_LOCALE)?.let { storedLocale ->
                    locale = storedLocale
                }
                // These write into the current layoutParams object in place.
                layoutParams.width = state.getInt(KEY_WIDTH)
                layoutParams.height = state.getInt(KEY_HEIGHT)
                visibility = state.getInt(KEY_VISIBILITY)
                isEnabled = state.getBoolean(KEY_ENABLED)
                state.getString(KEY_RETURN_URL)?.let { returnUrl ->
                    this.returnURL = returnUrl
                }
                (state.getSerializable(KEY_BUTTON_SHAPE) as? KlarnaButtonShape)?.let { storedButtonShape ->
                    buttonShape = storedButtonShape
                }
                (state.getSerializable(KEY_BUTTON_LABEL) as? KlarnaButtonLabel)?.let { storedButtonLabel ->
                    buttonLabel = storedButtonLabel
                }
                (state.getSerializable(KEY_BUTTON_THEME) as? KlarnaButtonTheme)?.let { storedButtonTheme ->
                    buttonTheme = storedButtonTheme
                }
                (state.getSerializable(KEY_REGION) as? KlarnaRegion)?.let { storedRegion ->
                    region = storedRegion
                }
                (state.getSerializable(KEY_ENVIRONMENT) as? KlarnaEnvironment)?.let { storedEnvironment ->
                    environment = storedEnvironment
                }
                (state.getSerializable(KEY_THEME) as? KlarnaTheme)?.let { storedTheme ->
                    theme = storedTheme
                }
                (state.getSerializable(KEY_RESOURCE_ENDPOINT) as? KlarnaResourceEndpoint)?.let { storedEndpoint ->
                    resourceEndpoint = storedEndpoint
                }
                // The superclass state sits nested under KEY_SUPER_STATE and is restored last,
                // after every setting.
                state.getParcelable<Parcelable>(KEY_SUPER_STATE)?.let { superState ->
                    super.onRestoreInstanceState(superState)
                }
            } catch (throwable: Throwable) {
                // A throw ends restoration at that step: earlier values stay applied, later ones
                // and the super state are not restored, and the failure is only logged.
                logError(
                    message = "Failed to restore saved instance state values in Klarna Express Button. Error: ${throwable.message}"
                )
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * The superclass state and every setting are wrapped in one Bundle, which
     * onRestoreInstanceState reads back with the same keys.
     */
    override fun onSaveInstanceState(): Parcelable =
        Bundle().apply {
            putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
            // clientId and locale come from the controller and are null when it was not created;
            // restore skips null strings.
            putString(KEY_CLIENT_ID, clientId)
            putString(KEY_LOCALE, locale)
            putInt(KEY_WIDTH, layoutParams.width)
            putInt(KEY_HEIGHT, layoutParams.height)
            putInt(KEY_VISIBILITY, visibility)
            putBoolean(KEY_ENABLED, isEnabled)
            // The getters fall back to defaults when the renderer is missing, so these three keys
            // are never null.
            putSerializable(KEY_BUTTON_THEME, buttonTheme)
            putSerializable(KEY_BUTTON_SHAPE, buttonShape)
            putSerializable(KEY_BUTTON_LABEL, buttonLabel)
            // region and environment may be null here; on restore the as? cast then yields null
            // and the setter is not called.
            putSerializable(KEY_REGION, region)
            putSerializable(KEY_ENVIRONMENT, environment)
            putSerializable(KEY_THEME, theme)
            putSerializable(KEY_RESOURCE_ENDPOINT, resourceEndpoint)
            putString(KEY_RETURN_URL, returnURL)
        }

    /**
     * These are the Bundle keys shared by save and restore; each must stay distinct, or one entry
     * would overwrite another in the Bundle.
     */
    companion object {
        const val KEY_SUPER_STATE = "KEY_KEB_SUPER_STATE"
        const val KEY_BUTTON_SHAPE = "KEY_KEB_BUTTON_SHAPE"
        const val KEY_BUTTON_LABEL = "KEY_KEB_BUTTON_LABEL"
        const val KEY_BUTTON_THEME = "KEY_KEB_BUTTON_THEME"
        const val KEY_ENVIRONMENT = "KEY_KEB_ENVIRONMENT"
        const val KEY_REGION = "KEY_KEB_REGION"
        const val KEY_THEME = "KEY_KEB_THEME"
        const val KEY_RESOURCE_ENDPOINT = "KEY_KEB_RESOURCE_ENDPOINT"
        const val KEY_RETURN_URL = "KEY_KEB_RETURN_URL"
        const val KEY_CLIENT_ID = "KEY_KEB_CLIENT_ID"
        const val KEY_LOCALE = "KEY_KEB_LOCALE"
        const val KEY_WIDTH = "KEY_KEB_WIDTH"
        const val KEY_HEIGHT = "KEY_KEB_HEIGHT"
        const val KEY_VISIBILITY = "KEY_KEB_VISIBILITY"
        const val KEY_ENABLED = "KEY_KEB_ENABLED"
    }
}
