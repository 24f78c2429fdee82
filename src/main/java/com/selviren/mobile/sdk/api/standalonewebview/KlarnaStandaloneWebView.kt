/*
 * A FrameLayout that hosts a WebView owned by a StandaloneWebViewController and offers a
 * WebView-like API that forwards each call to that controller. The controller is built once in
 * init. If building it throws, the controller stays null. Every forwarding method then reports an
 * "SDK not available" error to the event handler, the log and analytics, and returns a fallback
 * value where the call needs one. Init runs in a fixed order: create the controller, assign the
 * handler, apply XML attributes over the constructor arguments, then add the WebView. Later
 * setters therefore already see the controller and handler.
 */
package com.selviren.mobile.sdk.api.standalonewebview

import android.content.Context
import android.util.AttributeSet
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaMultiComponent
import com.selviren.mobile.sdk.api.component.KlarnaStandaloneComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetLoadableProducts
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.api.options.KlarnaProductOptions
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackCalledPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MultiComponentEventSentPayload
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.ConsoleLoggerModifier
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.standalonewebview.StandaloneWebViewController
import com.selviren.mobile.sdk.core.util.platform.getKlarnaEnvironment
import com.selviren.mobile.sdk.core.util.platform.getKlarnaRegion
import com.selviren.mobile.sdk.core.util.platform.getKlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.util.platform.getStringValue
import com.selviren.mobile.sdk.core.util.platform.getKlarnaTheme

/**
 * This class represents a WebView for Klarna.
 */
open class KlarnaStandaloneWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    webViewClient: KlarnaStandaloneWebViewClient? = null,
    eventHandler: KlarnaEventHandler? = null,
    environment: KlarnaEnvironment? = null,
    region: KlarnaRegion? = null,
    theme: KlarnaTheme? = null,
    resourceEndpoint: KlarnaResourceEndpoint? = null,
    returnURL: String? = null
) : FrameLayout(context, attrs, defStyleAttr), KlarnaMultiComponent, KlarnaStandaloneComponent {

    /***
     * KlarnaProduct used by this component
     */
    final override val products: Set<KlarnaProduct> = KlarnaProduct.all()

    /**
     * Handler for component callbacks, defined by the merchant app.
     */
    final override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            // The field is assigned before logging, so the value is kept even when controller is
            // null; the same pattern holds for environment, region, theme and resourceEndpoint.
            field = value
            logSetEventHandler(value, controller)
        }

    /**
     * Determine the environment that the SDK will use.
     */
    final override var environment: KlarnaEnvironment? = null
        set(value) {
            field = value
            logSetEnvironment(value, controller)
        }

    /**
     * The UX region to use when rendering content in the SDK.
     */
    final override var region: KlarnaRegion? = null
        set(value) {
            field = value
            logSetRegion(value, controller)
        }

    /**
     * Configurable styles for the UX
     */
    final override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, controller)
        }

    /**
     * Resource endpoint to be used by the SDK.
     */
    final override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, controller)
        }

    /**
     * KlarnaProducts that can be loaded by this component
     */
    final override var loadableProducts: Set<KlarnaProduct> = KlarnaProduct.all()
        set(value) {
            // Unlike the other setters, logging comes before assignment, and every call is logged,
            // even one with an unchanged value.
            logSetLoadableProducts(value, controller)
            // Reference inequality: reassigning the same Set instance does nothing more, but an
            // equal yet distinct Set still replaces the field and clears the common SDK
            // controller.
            if (field !== value) {
                field = value
                controller?.clearCommonSDKController()
            }
        }

    final override var returnURL: String? = null
        set(value) {
            // Null is stored without validation; a non-null value is checked by the controller,
            // and with no controller the error is null and the value is stored unchecked.
            logSetReturnURL(value, controller)
            var shouldUseDefaultPropertyBehavior = true

            if (value != null) {
                val error = controller?.findReturnUrlError(value)
                if (error != null) {
                    // The controller's error message is preferred, and the fallback message embeds
                    // the rejected value.
                    val message = error.message ?: "Invalid returnUrl value: $value"

                    logError(message)

                    // A rejected URL is kept out of the field only when an event handler is set;
                    // with no handler the error is logged, but the value is still stored.
                    eventHandler?.also { eventHandler ->
                        val sessionId = controller?.analyticsManager?.sessionId
                        val standaloneWebViewError =
                            KlarnaStandaloneWebViewError("InvalidReturnUrlError", message, false, sessionId)

                        eventHandler.onError(this, standaloneWebViewError)

                        // The analytics event records that the merchant's onError callback was
                        // invoked, naming the error so reports can be matched to callbacks.
                        controller.sendAnalyticsEvent(
                            createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                                .withPayload(
                                    MerchantCallbackCalledPayload.create(
                                        KlarnaEventHandler::class.java,
                                        "onError",
                                        standaloneWebViewError.name
                                    )
                                )
                        )

                        // Clearing this flag makes the setter keep the previous returnURL instead
                        // of the rejected one.
                        shouldUseDefaultPropertyBehavior = false
                    }
                }
            }

            if (shouldUseDefaultPropertyBehavior) {
                field = value
            }
        }

    /***
     * Configuration options for selected KlarnaProducts
     */
    final override var productOptions: KlarnaProductOptions
        get() = controller?.optionsController?.productOptions ?: KlarnaProductOptions()
        set(value) {
            // With no controller, assignments are dropped and the getter builds a new default
            // KlarnaProductOptions on each read, so changes to a returned object are lost.
            controller?.optionsController?.productOptions = value
        }

    /**
     * Determine the level of logging to be performed.
     */
    final override var loggingLevel: KlarnaLoggingLevel
        get() = Logger.loggingLevel
        set(value) = Logger.setLoggingLevel(value, ConsoleLoggerModifier.MERCHANT)

    /**
     * Controller backing this view; null if it could not be created.
     */
    internal var controller: StandaloneWebViewController? = null

    /**
     * With no controller this reports an error and returns 0; progress, title and url below fall
     * back silently to 0 or null.
     */
    val contentHeight: Int
        get() = controller?.getContentHeight() ?: run {
            sdkNotAvailableError(action = "getContentHeight")
            0
        }

    val progress: Int
        get() = controller?.getLoadProgress() ?: 0

    val title: String?
        get() = controller?.getTitle()

    val url: String?
        get() = controller?.getUrl()

    val userScripts: List<KlarnaUserScript>
        get() = controller?.getUserScripts() ?: run {
            sdkNotAvailableError(action = "getUserScripts")
            emptyList()
        }

    /**
     * Inside init, eventHandler, environment and the others name the constructor parameters, which
     * shadow the properties of the same names.
     */
    init {
        // Create the controller instance in a safe way catching and logging any Throwable.
        try {
            // Throwable also catches Errors thrown while building the controller, so construction
            // of the view itself goes on.
            controller = StandaloneWebViewController(this, webViewClient)
        } catch (internalError: Throwable) {
            // The handler has not been assigned yet, so this failure is only logged and sent to
            // analytics, not passed to the constructor's handler.
            sdkNotAvailableError(action = "instantiate", error = internalError.message)
        }

        if (eventHandler != null) {
            // Assigning through the setter logs the handler; a null argument leaves the property
            // at its initial null.
            this.eventHandler = eventHandler
        }

        setProperties(attrs = attrs, environment = environment, region = region, theme = theme, resourceEndpoint = resourceEndpoint, returnURL = returnURL)

        // A view without an id gets a generated one, so after construction the id is never NO_ID.
        if (id == NO_ID) {
            id = generateViewId()
        }

        // With no controller there is no WebView and the layout stays empty.
        addWebView(controller?.getWebView())
    }

    fun addJavascriptInterface(javascriptInterface: Any, name: String) {
        // apply returns the controller, so the error branch runs only when the controller is null,
        // never because of the forwarded call's result.
        controller?.apply {
            addJavascriptInterface(javascriptInterface, name)
        } ?: sdkNotAvailableError(action = "addJavascriptInterface")
    }

    fun addUserScript(script: KlarnaUserScript) {
        controller?.addUserScript(script) ?: sdkNotAvailableError(action = "addUserScript")
    }

    fun canGoBack(): Boolean {
        // Falls back to false when no controller exists, after reporting the error; canGoForward
        // follows the same rule.
        return controller?.canGoBack() ?: run {
            sdkNotAvailableError(action = "canGoBack")
            false
        }
    }

    fun canGoForward(): Boolean {
        return controller?.canGoForward() ?: run {
            sdkNotAvailableError(action = "canGoForward")
            false
        }
    }

    fun clearCache(includeDiskFiles: Boolean) {
        controller?.apply {
            clearCache(includeDiskFiles)
        } ?: sdkNotAvailableError(action = "clearCache")
    }

    /**
     * This replaces View.setBackgroundColor: the color goes to the controller rather than to the
     * FrameLayout's own background, which this override never changes.
     */
    final override fun setBackgroundColor(color: Int) {
        controller?.apply {
            setBackgroundColor(color)
        } ?: sdkNotAvailableError(action = "setBackgroundColor")
    }

    fun destroy() {
        try {
            // The WebView is detached from the layout before the controller is destroyed; any
            // Throwable from either step is only logged.
            removeAllViews()
            controller?.apply {
                destroy()
            } ?: sdkNotAvailableError(action = "destroy")
        } catch (err: Throwable) {
            logError(err.message ?: "Failed to destroy standalone web view.")
        }
    }

    /**
     * JvmOverloads gives Java callers a one-argument overload without a result callback.
     */
    @JvmOverloads
    fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>? = null) {
        controller?.apply {
            evaluateJavascript(script, resultCallback)
        } ?: sdkNotAvailableError(action = "evaluateJavascript")
    }

    fun goBack() {
        controller?.apply {
            goBack()
        } ?: sdkNotAvailableError(action = "goBack")
    }

    fun goForward() {
        controller?.apply {
            goForward()
        } ?: sdkNotAvailableError(action = "goForward")
    }

    @JvmOverloads
    fun loadData(data: String, mimeType: String? = null, encoding: String? = null) {
        controller?.apply {
            loadData(data, mimeType, encoding)
        } ?: sdkNotAvailableError(action = "loadData")
    }

    /**
     * JvmOverloads drops only trailing defaults, so Java callers must always pass baseUrl; Kotlin
     * callers who omit it must name data.
     */
    @JvmOverloads
    fun loadDataWithBaseURL(baseUrl: String? = null, data: String, mimeType: String? = null, encoding: String? = null, historyUrl: String? = null) {
        controller?.apply {
            loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl)
        } ?: sdkNotAvailableError(action = "loadDataWithBaseURL")
    }

    @JvmOverloads
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>? = null) {
        controller?.apply {
            loadUrl(url, additionalHttpHeaders)
        } ?: sdkNotAvailableError(action = "loadUrl")
    }

    fun postUrl(url: String, postData: ByteArray) {
        controller?.apply {
            postUrl(url, postData)
        } ?: sdkNotAvailableError(action = "postUrl")
    }

    fun reload() {
        controller?.apply {
            reload()
        } ?: sdkNotAvailableError(action = "reload")
    }

    fun removeAllUserScripts() {
        controller?.removeAllUserScripts() ?: sdkNotAvailableError(action = "removeAllUserScripts")
    }

    fun removeJavascriptInterface(name: String) {
        controller?.apply {
            removeJavascriptInterface(name)
        } ?: sdkNotAvailableError(action = "removeJavascriptInterface")
    }

    fun setDownloadListener(listener: DownloadListener) {
        controller?.apply {
            setDownloadListener(listener)
        } ?: sdkNotAvailableError(action = "setDownloadListener")
    }

    /**
     * @inheritDoc
     */
    final override fun sendEvent(event: KlarnaProductEvent) {
        controller?.apply {
            // The product event is forwarded first, then an analytics event carrying it is
            // recorded; both happen only when a controller exists.
            sendProductEvent(event)
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MULTI_COMPONENT_EVENT_SENT)
                    .withPayload(MultiComponentEventSentPayload(event)),
            )
        } ?: sdkNotAvailableError(action = "sendEvent")
    }

    fun stopLoading() {
        controller?.apply {
            stopLoading()
        } ?: sdkNotAvailableError(action = "stopLoading")
    }

    /**
     * With no controller this does nothing and, unlike the other forwarding methods, reports no
     * error; the getter then returns null.
     */
    fun setWebViewClient(value: KlarnaStandaloneWebViewClient?) {
        controller?.apply {
            setMerchantClient(value)
        }
    }

    fun getWebViewClient(): KlarnaStandaloneWebViewClient? {
        return controller?.getMerchantClient()
    }

    // region PRIVATE HELPERS

    private fun setProperties(
        attrs: AttributeSet?,
        environment: KlarnaEnvironment? = null,
        region: KlarnaRegion? = null,
        theme: KlarnaTheme? = null,
        resourceEndpoint: KlarnaResourceEndpoint? = null,
        returnURL: String? = null
    ) {
        // With null attrs the styled array holds no values, so each property below falls back to
        // its constructor argument.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KlarnaStandaloneWebView)

        // An XML attribute wins over the matching constructor argument; environment and region may
        // end up null.
        this.environment = typedArray.getKlarnaEnvironment(R.styleable.KlarnaStandaloneWebView_klarnaEnvironment) ?: environment
        this.region = typedArray.getKlarnaRegion(R.styleable.KlarnaStandaloneWebView_klarnaRegion) ?: region
        // Theme and resourceEndpoint are non-null, so when neither XML nor argument gives one they
        // fall back to their defaults.
        this.theme = typedArray.getKlarnaTheme(R.styleable.KlarnaStandaloneWebView_klarnaTheme) ?: theme ?: KlarnaTheme.default
        this.resourceEndpoint = typedArray.getKlarnaResourceEndpoint(R.styleable.KlarnaStandaloneWebView_klarnaResourceEndpoint) ?: resourceEndpoint ?: KlarnaResourceEndpoint.default
        // Assigned through the validating setter; the event handler is already set, so an invalid
        // URL from XML or arguments can be rejected here.
        this.returnURL = typedArray.getStringValue(R.styleable.KlarnaStandaloneWebView_klarnaReturnUrl) ?: returnURL

        // A TypedArray must be recycled after use, and it is not read after this call.
        typedArray.recycle()
    }

    private fun addWebView(view: WebView?) {
        if (view != null) {
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(view, layoutParams)
        }
    }

    // Notifies the merchant, logs and reports that an action could not run because the SDK is unavailable.
    private fun sdkNotAvailableError(action: String? = null, error: String? = null) {

        // The merchant callback and its analytics record happen only when a handler is set;
        // logging and the error event below always happen.
        eventHandler?.also { eventHandler ->
            val sessionId = controller?.analyticsManager?.sessionId
            // The error type is abstract or open, so an anonymous subclass is built carrying the
            // session id when analytics exists.
            val merchantError: KlarnaMobileSDKError = object : KlarnaMobileSDKError(
                "SdkNotAvailableError",
                "Klarna SDK is not available",
                true,
                sessionId
            ) {}

            eventHandler.onError(this, merchantError)

            AnalyticLogger.logEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                    .withPayload(
                        MerchantCallbackCalledPayload.create(
                            KlarnaEventHandler::class.java,
                            "onError",
                            merchantError.name
                        ),
                    ),
            )
        }
        // For example, action "instantiate" and error "x" produce "Klarna SDK is not available for
        // action: instantiate. Error: x".
        val logMessage = "Klarna SDK is not available${action?.let { " for action: $it" }}.${if (error != null) " Error: $error" else ""}"

        logError(message = logMessage)

        AnalyticLogger.logEvent(
            createErrorEvent("sdkNotAvailable", logMessage)
                .withParam("loggedFrom" to javaClass.name)
                .apply {
                    // The action parameter is added only for a non-blank action; the logging class
                    // name is always attached.
                    if (!action.isNullOrBlank()) withParam("action" to action)
                }
        )
    }

    // endregion
}
