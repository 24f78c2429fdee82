/*
 * Provides a sign-in button that keeps its configuration in properties, forwards changes to a
 * SignInController, and draws itself through a SignInButtonRenderer. Construction reads XML
 * attributes first and falls back to constructor arguments. It then creates the controller and
 * renderer, registers the renderer on the controller's state, and validates and renders. A click
 * builds session data from the current properties, sends an analytics event, notifies the event
 * handler, and asks the controller to authorize if validation passes. The controller is null if
 * creating it throws, and every use of it tolerates null, so the button still draws with defaults.
 * Saved state is a Bundle holding the super state and each configurable property under the
 * companion keys.
 */
package com.selviren.mobile.sdk.api.signin

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StyleableRes
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInButtonPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInPayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.ConsoleLoggerModifier
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.signin.SignInButtonRenderer
import com.selviren.mobile.sdk.core.signin.SignInController
import com.selviren.mobile.sdk.core.signin.SignInSessionData
import com.selviren.mobile.sdk.core.util.platform.SingleClickListener
import com.selviren.mobile.sdk.core.util.platform.getKlarnaEnvironment
import com.selviren.mobile.sdk.core.util.platform.getKlarnaLoggingLevel
import com.selviren.mobile.sdk.core.util.platform.getKlarnaRegion
import com.selviren.mobile.sdk.core.util.platform.getKlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.util.platform.getKlarnaTheme
import com.selviren.mobile.sdk.core.util.platform.getStringValue
import com.selviren.mobile.sdk.core.util.platform.measureWithinBounds
import com.selviren.mobile.sdk.core.util.platform.setSingleClickListener

/**
 * A custom UI component for displaying the Sign in with Klarna button
 */
@Suppress("ViewConstructor")
open class KlarnaSignInButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    clientId: String? = null,
    scope: String? = null,
    market: String? = null,
    locale: String? = null,
    eventHandler: KlarnaEventHandler? = null,
    environment: KlarnaEnvironment? = null,
    region: KlarnaRegion? = null,
    theme: KlarnaTheme? = null,
    resourceEndpoint: KlarnaResourceEndpoint? = null,
    returnURL: String? = null,
    loggingLevel: KlarnaLoggingLevel? = null,
) : ConstraintLayout(context, attrs, defStyleAttr), KlarnaSingleComponent, KlarnaStandaloneComponent {

    /**
     * The client ID used for Sign in with Klarna
     */
    var clientId: String? = null
        set(value) {
            // Equal values return early, so reassigning the same client ID does not validate
            // again. During construction the controller is still null here, which is why init
            // validates once more after the controller exists.
            if (field != value) {
                field = value
                controller?.validateClientId(value, null)
            }
        }

    /**
     * Scope contains extra data you want to collect from the user's Klarna account.
     */
    @Suppress("unused")
    var scope: String? = null
        set(value) {
            // Same pattern as clientId: only a changed scope is stored and validated, and
            // validation is skipped while controller is null.
            if (field != value) {
                field = value
                controller?.validateScope(value, null)
            }
        }

    /**
     * The market which the Sign in with Klarna user account is located. Specify the market with an ISO 3166-1 Alpha-2 country code.
     */
    var market: String? = null
        set(value) {
            // Same pattern for market: an unchanged value skips validation.
            if (field != value) {
                field = value
                controller?.validateMarket(value, null)
            }
        }

    /**
     * The locale to use for the button content.
     */
    @Suppress("unused")
    var locale: String? = null
        set(value) {
            // A changed locale reaches the screen only when the controller returns a label for it
            // that differs from the renderer's current text. Example: setting the same locale
            // again does nothing, and a new locale whose label equals the shown text is stored but
            // skips render().
            if (field != value) {
                field = value
                val localizedContinueLabel = controller?.getContinueButtonLabel(value)
                if (localizedContinueLabel != null && renderer?.labelText != localizedContinueLabel) {
                    renderer?.setLabelText(localizedContinueLabel)
                    renderer?.render()
                }
            }
        }

    /**
     * The event handler to be notified about product events
     */
    final override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            // There is no equality check, so every assignment is stored and logged through the
            // controller, including null or the same handler.
            field = value
            logSetEventHandler(value, controller)
        }

    /**
     * The products concerned by the component
     */
    final override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_SIGN_IN.toSet()

    /**
     * Get and set Klarna environment
     */
    final override var environment: KlarnaEnvironment? = KlarnaEnvironment.default
        set(value) {
            // Stored, then logged. Null is accepted here and overwrites the default, while
            // setComponentProperties never passes null.
            field = value
            logSetEnvironment(value, controller)
        }

    /**
     * Get and set Klarna region
     */
    final override var region: KlarnaRegion? = KlarnaRegion.default
        set(value) {
            field = value
            logSetRegion(value, controller)
        }

    /**
     * Get and set Klarna theme
     */
    final override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            // theme and resourceEndpoint are non-null, so only a real value can replace their
            // defaults.
            field = value
            logSetTheme(value, controller)
        }

    /**
     * Get and set Klarna endpoint
     */
    final override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, controller)
        }

    /**
     * Get and set return URL
     */
    final override var returnURL: String? = null
        set(value) {
            // Logging happens before validation, so a rejected URL is still logged.
            logSetReturnURL(value, controller)
            // Null always clears the stored URL. A non-null URL is stored only when the controller
            // confirms it. When validation fails or controller is null, the early return leaves
            // the previous value in place.
            field = if (value != null) {
                if (controller?.validateReturnUrl(value, null) == true) {
                    value
                } else {
                    // If validation fails, don't override previous value.
                    return
                }
            } else {
                value
            }
        }

    /**
     * Get and set logging level
     */
    final override var loggingLevel: KlarnaLoggingLevel
        get() = Logger.loggingLevel
        set(value) {
            // There is no backing field: the level lives in Logger, shared with all code that
            // reads it, and is passed with ConsoleLoggerModifier.MERCHANT.
            Logger.setLoggingLevel(value, ConsoleLoggerModifier.MERCHANT)
        }

    /**
     * Assigned in init after the controller. The button style properties read and write through it
     * and fall back to defaults while it is null.
     */
    private var renderer: SignInButtonRenderer? = null

    /**
     * The [SignInController] in charge of this instance
     */
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    internal var controller: SignInController? = null

    /**
     * Shape for [KlarnaSignInButton]
     */
    var buttonShape: KlarnaButtonShape
        get() = renderer?.shape ?: KlarnaButtonShape.ROUNDED_RECT
        set(value) {
            // A changed shape is written to the renderer and drawn immediately. With no renderer
            // the value is discarded and the getter keeps returning ROUNDED_RECT.
            if (renderer?.shape != value) {
                renderer?.also { renderer ->
                    renderer.shape = value
                    renderer.render()
                }
            }
        }

    /**
     * Label for [KlarnaSignInButton]
     */
    var buttonLabel: KlarnaButtonLabel
        get() = renderer?.label ?: KlarnaButtonLabel.KLARNA_PRODUCT
        set(value) {
            // Same as buttonShape: redraws only on change, and reads KLARNA_PRODUCT when there is
            // no renderer.
            if (renderer?.label != value) {
                renderer?.also { renderer ->
                    renderer.label = value
                    renderer.render()
                }
            }
        }

    /**
     * Theme for [KlarnaSignInButton]
     */
    var buttonTheme: KlarnaButtonTheme
        get() = renderer?.theme ?: KlarnaButtonTheme.KLARNA
        set(value) {
            // Same as buttonShape: redraws only on change, and reads KLARNA when there is no
            // renderer.
            if (renderer?.theme != value) {
                renderer?.also { renderer ->
                    renderer.theme = value
                    renderer.render()
                }
            }
        }

    /**
     * Order matters here. eventHandler is set first so a failed controller creation can still be
     * reported to it. clientId, scope and market are set before the controller exists, so their
     * setters skip validation. locale and the component properties are set after the controller
     * and renderer, so their setters reach both.
     */
    init {
        this.eventHandler = eventHandler
        // Android skips view state saving for views without an id, so a default id is set to let
        // onSaveInstanceState and onRestoreInstanceState run.
        if (id == View.NO_ID) id = R.id.klarna_sign_in_button_klarna_inapp_sdk
        // XML attributes win over constructor arguments. Example: an XML client ID plus a
        // constructor clientId gives the XML one, and with no XML value the argument is used.
        this.clientId = readStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonClientId) ?: clientId
        this.scope = readStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonScope) ?: scope
        this.market = readStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonMarket) ?: market

        // If creating the controller throws, controller stays null, the error goes to
        // sdkNotAvailableError, and the button continues without a controller.
        try {
            controller = SignInController(this, context, Integration.SignInButton)
        } catch (e: Throwable) {
            sdkNotAvailableError("instantiate", e.message)
        }

        // Built while renderer is still null, so buttonTheme, buttonShape and buttonLabel pass
        // their defaults: KLARNA, ROUNDED_RECT and KLARNA_PRODUCT. Registering it on the
        // controller state lets state changes reach the renderer.
        renderer = SignInButtonRenderer(this, buttonTheme, buttonShape, buttonLabel, controller).also { buttonRenderer ->
            controller?.getState()?.observeForever(buttonRenderer)
        }

        // Sent after the controller and renderer exist but before locale and the component
        // properties are applied.
        controller.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.SIGN_IN_BUTTON_INITIALIZED)
                .withPayload(SignInButtonPayload.create(this))
        )

        this.locale = readStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonLocale) ?: locale
        // Sets environment, region, theme, resource endpoint, return URL and logging level now
        // that a controller exists, so their setters can log and validate.
        setComponentProperties(attrs, environment, region, theme, resourceEndpoint, returnURL, loggingLevel)
        // Configuration is fetched only after all properties above are set.
        controller?.fetchConfiguration()

        setupClick()

        // Repeats the checks that the clientId, scope and market setters could not run earlier
        // because the controller did not yet exist.
        controller?.validateClientId(this.clientId, null)
        controller?.validateScope(this.scope, null)
        controller?.validateMarket(this.market, null)
        // One render after all setup, since earlier setters either had no renderer or redrew only
        // on changes.
        renderer?.render()
    }

    /**
     * Values are read when the tap happens, so later property changes apply to the next tap.
     * Without a controller, a tap still sends analytics and notifies the handler but starts no
     * authorization. With a controller, authorize runs only when validateSignInParams accepts the
     * session data.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupClick() {
        setSingleClickListener(SingleClickListener { _ ->
            // Start sign in flow

            // Create the authorization session data to be used on sign in and for tracking
            val authorizationSessionData = SignInSessionData.create(clientId, scope, market, locale, returnURL, controller?.analyticsManager?.sessionId)

            // Create the analytics event with all relevant information for tracking
            controller.sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.SIGN_IN_BUTTON_CLICKED)
                    .withPayload(SignInButtonPayload.create(this))
                    .withPayload(SignInPayload.fromSessionData(authorizationSessionData, controller?.getCurrentState()))
            )

            // Notify the event handler (if set) about the click
            eventHandler?.also { eventHandler ->
                eventHandler.onEvent(this, KlarnaProductEvent("KlarnaSignInUserTappedButton", products, emptyMap(), controller?.analyticsManager?.sessionId))
            }

            // The controller should be used to handle the sign in flow
            controller?.also { controller ->
                // Validate the authorization session data before trying to sign in
                if (controller.validateSignInParams(authorizationSessionData)) {
                    // Start the authorization flow
                    controller.authorize(authorizationSessionData)
                }
            }
        })
    }

    /**
     * Called when the [KlarnaSignInButton] is attached to a window
     */
    override fun onAttachedToWindow() {
        // Each attach sends its own analytics event with this view attached, so every attach and
        // detach cycle produces one event of each kind.
        super.onAttachedToWindow()
        controller.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.SIGN_IN_BUTTON_ATTACHED).withView(this).withPayload(SignInButtonPayload.create(this))
        )
        // The observer removed on detach is added again, so a button put back follows the state.
        renderer?.also { renderer ->
            controller?.getState()?.observeForever(renderer)
        }
    }

    /**
     * Called when the [KlarnaSignInButton] is no longer attached to a window
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        controller.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.SIGN_IN_BUTTON_DETACHED).withView(this).withPayload(SignInButtonPayload.create(this))
        )
        // Removing the renderer observer on detach stops state updates reaching a view that is off
        // screen, and onAttachedToWindow adds it back.
        renderer?.also { renderer ->
            controller?.getState()?.removeObserver(renderer)
        }
    }

    /**
     * Called when the [KlarnaSignInButton] is measured
     *
     * @param widthMeasureSpec the width measure spec for the button
     * @param heightMeasureSpec the height measure spec for the button
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Copied to a local so the null check and the uses below see the same reference.
        val renderer = renderer
        if (renderer != null) {
            // With a renderer, the measure specs are rebuilt from the renderer's minimum size and
            // this layout's maxWidth and maxHeight before the normal ConstraintLayout measuring.
            // Without one, the incoming specs are used unchanged.
            val (width, height) = measureWithinBounds(
                widthMeasureSpec,
                heightMeasureSpec,
                renderer.minWidth,
                maxWidth,
                renderer.minHeight,
                maxHeight,
            )
            super.onMeasure(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Called when the state of the `KlarnaSignInButton` needs to be restored to a previous state
     *
     * @param state the state to be restored
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a Bundle, as produced by onSaveInstanceState, is read here; any other state goes
        // straight to super.
        if (state is Bundle) {
            // Properties are restored through their setters, so equal values are skipped, locale
            // may redraw the label, and returnURL is validated again. A throw from any step is
            // logged and skips all later steps, including the super state.
            try {
                state.getString(KEY_CLIENT_ID)?.also { clientId = it }
                state.getString(KEY_SCOPE)?.also { scope = it }
                state.getString(KEY_MARKET)?.also { market = it }
                state.getString(KEY_LOCALE)?.also { locale = it }
                // getInt returns 0 for a missing key, so a Bundle lacking width or height sets
                // that dimension to 0.
                layoutParams.width = state.getInt(KEY_WIDTH)
                layoutParams.height = state.getInt(KEY_HEIGHT)
                visibility = state.getInt(KEY_VISIBILITY)
                isEnabled = state.getBoolean(KEY_ENABLED)
                // A URL rejected by validation leaves the current value in place.
                state.getString(KEY_RETURN_URL)?.also { returnURL = it }
                (state.getSerializable(KEY_BUTTON_SHAPE) as? KlarnaButtonShape)?.also { shape -> buttonShape = shape }
                (state.getSerializable(KEY_BUTTON_LABEL) as? KlarnaButtonLabel)?.also { label -> buttonLabel = label }
                (state.getSerializable(KEY_BUTTON_THEME) as? KlarnaButtonTheme)?.also { theme -> buttonTheme = theme }
                (state.getSerializable(KEY_REGION) as? KlarnaRegion)?.also { region = it }
                (state.getSerializable(KEY_ENVIRONMENT) as? KlarnaEnvironment)?.also { environment = it }
                (state.getSerializable(KEY_THEME) as? KlarnaTheme)?.also { theme = it }
                (state.getSerializable(KEY_RESOURCE_ENDPOINT) as? KlarnaResourceEndpoint)?.also { endpoint -> resourceEndpoint = endpoint }

                // Restore the super state
                state.getParcelable<Parcelable>(KEY_SUPER_STATE)?.also {
                    // Super state is handed on only when the Bundle contains it.
                    super.onRestoreInstanceState(it)
                }
            } catch (e: Throwable) {
                logError("Failed to restore saved instance state values in Sign In With Klarna Button. Error: ${e.message}")
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the parent's state and every configurable property in one Bundle. The keys must match
     * those read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        putString(KEY_CLIENT_ID, clientId)
        putString(KEY_SCOPE, scope)
        putString(KEY_MARKET, market)
        putString(KEY_LOCALE, locale)
        // Reads layoutParams directly, so the view is expected to have layout params when state is
        // saved.
        putInt(KEY_WIDTH, layoutParams.width)
        putInt(KEY_HEIGHT, layoutParams.height)
        putInt(KEY_VISIBILITY, visibility)
        putBoolean(KEY_ENABLED, isEnabled)
        putSerializable(KEY_BUTTON_THEME, buttonTheme)
        putSerializable(KEY_BUTTON_SHAPE, buttonShape)
        putSerializable(KEY_BUTTON_LABEL, buttonLabel)
        putSerializable(KEY_REGION, region)
        putSerializable(KEY_ENVIRONMENT, environment)
        putSerializable(KEY_THEME, theme)
        putSerializable(KEY_RESOURCE_ENDPOINT, resourceEndpoint)
        putString(KEY_RETURN_URL, returnURL)
    }

    /**
     * Obtains a fresh TypedArray for each read and recycles it before returning, so init opens one
     * per string attribute.
     */
    private fun readStringAttribute(attrs: AttributeSet?, @StyleableRes styleableResId: Int): String? {
        val styledAttributes = obtainTypedArray(attrs)
        val value: String? = styledAttributes.getStringValue(styleableResId)
        styledAttributes.recycle()
        return value
    }

    /**
     * Styled attributes come only from attrs and the KlarnaSignInButton styleable; no default
     * style attribute or resource is passed.
     */
    private fun obtainTypedArray(attrs: AttributeSet?): TypedArray {
        return context.obtainStyledAttributes(attrs, R.styleable.KlarnaSignInButton)
    }

    /**
     * For each property the XML attribute takes precedence over the constructor argument, and when
     * both are null the setter is not called, so the field keeps its default. Example: an XML
     * region plus a constructor region gives the XML region, and neither gives
     * KlarnaRegion.default.
     */
    private fun setComponentProperties(
        attrs: AttributeSet?,
        newEnvironment: KlarnaEnvironment? = null,
        newRegion: KlarnaRegion? = null,
        newTheme: KlarnaTheme? = null,
        newResourceEndpoint: KlarnaResourceEndpoint? = null,
        newReturnURL: String? = null,
        newLoggingLevel: KlarnaLoggingLevel? = null
    ) {
        val styledAttributes = obtainTypedArray(attrs)

        val environmentValue = styledAttributes.getKlarnaEnvironment(R.styleable.KlarnaSignInButton_klarnaEnvironment)

        val combinedEnvironment = environmentValue ?: newEnvironment

        combinedEnvironment?.also {
            this.environment = it
        }

        val regionValue = styledAttributes.getKlarnaRegion(R.styleable.KlarnaSignInButton_klarnaRegion)

        val combinedRegion = regionValue ?: newRegion

        combinedRegion?.also {
            this.region = it
        }

        val themeValue = styledAttributes.getKlarnaTheme(R.styleable.KlarnaSignInButton_klarnaTheme)

        val combinedTheme = themeValue ?: newTheme

        combinedTheme?.also {
            this.theme = it
        }

        val endpointValue = styledAttributes.getKlarnaResourceEndpoint(R.styleable.KlarnaSignInButton_klarnaResourceEndpoint)

        val combinedResourceEndpoint = endpointValue ?: newResourceEndpoint

        combinedResourceEndpoint?.also {
            this.resourceEndpoint = it
        }

        // returnURL still goes through its validating setter, so a value from either source may be
        // rejected.
        val returnURLValue = styledAttributes.getStringValue(R.styleable.KlarnaSignInButton_klarnaReturnUrl)

        val combinedReturnURL = returnURLValue ?: newReturnURL

        combinedReturnURL?.also {
            this.returnURL = it
        }

        // The logging level is applied to the shared Logger, so it affects more than this button.
        val loggingLevelValue = styledAttributes.getKlarnaLoggingLevel(R.styleable.KlarnaSignInButton_klarnaLoggingLevel)

        val combinedLoggingLevel = loggingLevelValue ?: newLoggingLevel

        combinedLoggingLevel?.also {
            this.loggingLevel = it
        }

        styledAttributes.recycle()
    }

    /**
     * Reports a controller creation failure in three ways: the handler's onError, a log line, and
     * an analytics error event. At the one call shown, controller is still null, so the analytics
     * ID given to the error is null.
     */
    private fun sdkNotAvailableError(
        action: String? = null,
        error: String? = null
    ) {
        // Report the error to the event handler if available
        eventHandler?.also { eventHandler ->
            eventHandler.onError(this, SdkNotAvailableError(analyticsId = controller?.analyticsManager?.sessionId))
        }
        // Example: action "instantiate" and error "boom" give "Klarna SDK is not available for
        // action: instantiate. Error: boom"; a null error adds nothing after the period.
        val message = "Klarna SDK is not available" +
            action?.let { " for action: $it" } + "." +
            (error?.let { " Error: $error" }.orEmpty())
        logError(message)
        // loggedFrom records the runtime class name, which for a subclass differs from
        // KlarnaSignInButton.
        val builder = createErrorEvent("sdkNotAvailable", message)
            .withParam("loggedFrom" to javaClass.name)
        // action is added only when it has non-blank text.
        if (!action.isNullOrBlank()) {
            builder.withParam("action" to action)
        }
        // sendAnalyticsEvent takes a nullable receiver, so it is called here even when controller
        // is null.
        controller.sendAnalyticsEvent(builder)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        /**
         * These keys name the Bundle entries written by onSaveInstanceState and read back in
         * onRestoreInstanceState. Renaming one means values saved under the old key are no longer
         * restored.
         */
        const val KEY_SUPER_STATE = "KEY_SIGN_IN_SUPER_STATE"
        const val KEY_CLIENT_ID = "KEY_SIGN_IN_CLIENT_ID"
        const val KEY_SCOPE = "KEY_SIGN_IN_SCOPE"
        const val KEY_MARKET = "KEY_SIGN_IN_MARKET"
        const val KEY_LOCALE = "KEY_SIGN_IN_LOCALE"
        const val KEY_WIDTH = "KEY_SIGN_IN_WIDTH"
        const val KEY_HEIGHT = "KEY_SIGN_IN_HEIGHT"
        const val KEY_VISIBILITY = "KEY_SIGN_IN_VISIBILITY"
        const val KEY_ENABLED = "KEY_SIGN_IN_ENABLED"
        const val KEY_BUTTON_THEME = "KEY_SIGN_IN_BUTTON_THEME"
        const val KEY_BUTTON_SHAPE = "KEY_SIGN_IN_BUTTON_SHAPE"
        const val KEY_BUTTON_LABEL = "KEY_SIGN_IN_BUTTON_LABEL"
        const val KEY_ENVIRONMENT = "KEY_SIGN_IN_ENVIRONMENT"
        const val KEY_REGION = "KEY_SIGN_IN_REGION"
        const val KEY_THEME = "KEY_SIGN_IN_THEME"
        const val KEY_RESOURCE_ENDPOINT = "KEY_SIGN_IN_RESOURCE_ENDPOINT"
        const val KEY_RETURN_URL = "KEY_SIGN_IN_RETURN_URL"
    }
}
