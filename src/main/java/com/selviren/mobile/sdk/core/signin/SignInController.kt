package com.selviren.mobile.sdk.core.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.ReturnUrlPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInRedirectPayload
import com.selviren.mobile.sdk.core.di.Dispatchers
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.controller.KlarnaSignInAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.core.io.signin.SignInConfigManager
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.log.logInfo
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ActivityResultFragment
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.normalizePath
import com.selviren.mobile.sdk.core.util.platform.encodeToString
import com.selviren.mobile.sdk.core.util.platform.queryValue
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [SignInController] is responsible for managing the sign-in process: validating the session parameters,
 * launching the authorization flow, handling the redirect and exchanging the code for a token.
 *
 * @property klarnaComponent the [KlarnaComponent] that receives the event callbacks.
 * @property context the [Context], held weakly.
 * @property signInConfigManager manages Klarna sign-in configurations.
 */

internal class SignInController(
    klarnaComponent: KlarnaComponent,
    context: Context,
    integration: Integration
) : RootComponent, ActivityResultFragment.ActivityResultFragmentListener, CoroutineScope {

    /**
     * Held weakly, so this can become null, and events are then dropped without notice.
     */
    override val klarnaComponent: KlarnaComponent? by WeakReferenceDelegate(klarnaComponent)
    override var analyticsManager: AnalyticsManager =
        AnalyticsManager(this, AnalyticLogger.create(this))
    override val configManager: ConfigManager =
        ConfigManager.createConfigManager(this)
    override var networkManager: NetworkManager = NetworkManager(this)
    override val assetsController: AssetsController = KlarnaSignInAssetsController(this)
    override val debugManager: DebugManager = DebugManager(this)
    override val optionsController: OptionsController = OptionsController(integration)
    override val permissionsController: PermissionsController = PermissionsController(this)
    override val experimentsManager: ExperimentsManager =
        ExperimentsManager(this)
    override val apiFeaturesManager: ApiFeaturesManager =
        ApiFeaturesManager(this)
    override val sandboxBrowserController: SandboxBrowserController =
        SandboxBrowserController(this, this)
    /**
     * Held weakly, and read once per use because it can become null at any time.
     */
    val context: Context? by WeakReferenceDelegate(context)

    private val commonSdkController = CommonSDKController(this)
    val signInConfigManager: SignInConfigManager = SignInConfigManager(this)

    private var job: Job? = null

    /**
     * Assigning value calls setValue, which must run on the main thread, so the controller has to
     * be constructed there.
     */
    private val state: MutableLiveData<SignInControllerState> = MutableLiveData<SignInControllerState>().apply {
        value = SignInControllerState.Idle
    }

    /**
     * A missing context is treated like any other asset initialization failure: it is logged and
     * not rethrown. The initialized event is tracked either way.
     */
    init {
        try {
            this.context ?: throw NullPointerException("Failed to retrieve context")
            assetsController.initializeAssets()
        } catch (assetsError: Throwable) {
            logError("Failed to initialize assets, error: ${assetsError.message}")
        }
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_CONTROLLER_INITIALIZED))
    }

    fun getState(): LiveData<SignInControllerState> {
        return state
    }

    /**
     * This may lag behind a setState call made off the main thread until the main thread applies
     * the posted value.
     */
    fun getCurrentState(): SignInControllerState? {
        return state.value
    }

    /**
     * Variable that holds the value of the prompt parameter for the Klarna authorization url
     */
    private var prompt: String? = null

    /**
     * Returns the current value of the prompt parameter
     */
    fun getPrompt(): String? {
        return prompt
    }

    /**
     * Sets the new value of the prompt parameter
     */
    fun setPrompt(prompt: String?) {
        // The prompt is only used when DebugManager is enabled; otherwise "consent" is sent.
        this.prompt = prompt
    }

    /**
     * Current coroutine scope
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.io() + Job()

    // region: ActivityResultFragment

    /**
     * The result of the activity: cancel or receiving data.
     */
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        // Result codes other than OK and CANCELED are ignored, and the state stays as it is.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Missing intent data becomes a null uri, which handleRedirect reports as an
                // error.
                val uri = data?.data
                handleRedirect(uri)
            }

            Activity.RESULT_CANCELED -> {
                handleSignInCancelled()
            }
        }
    }

    override fun onActivityResultFailure(description: String) {
        // A failure to deliver the activity result ends the session and returns the state to Idle.
        val sessionData = getCurrentState()?.sessionData
        sendErrorToMerchant(
            KlarnaSignInError(
                "KlarnaSignInErrorSignInFailed",
                "Sign-in failed.", true, analyticsManager.sessionId
            ), true, sessionData
        )
    }

    override fun onStartedActivityForResult() {
        // no-op for now.
    }

    /**
     * Validates the redirect uri and its parameters, then exchanges the code for the token, otherwise reports the error.
     *
     * @param uri the response uri.
     */
    private fun handleRedirect(uri: Uri?) {
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_REDIRECTED))
        // A null uri is reported as a fatal error and resets the state to Idle.
        if (uri == null) {
            // uri is null api error
            val sessionData = getCurrentState()?.sessionData
            handleInternalSignInError(
                "signInRedirectError",
                "Sign-in failed. Error: Authorization response URI was null.",
                KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, analyticsManager.sessionId),
                true,
                sessionData,
                SignInPayload.fromSessionData(sessionData, getCurrentState())
            )
            return
        }

        val sessionData = getCurrentState()?.sessionData
        val redirectUri = getCurrentState()?.sessionData?.redirectUri
        val normalizedRedirectUri = runCatching { Uri.parse(redirectUri) }.getOrNull()

        // host and path are only compared when the session redirect uri has them
        val matches = uri.scheme == normalizedRedirectUri?.scheme &&
                (normalizedRedirectUri?.host.isNullOrEmpty() || uri.host == normalizedRedirectUri?.host) &&
                (
                        normalizedRedirectUri?.path.isNullOrEmpty() ||
                                uri.path?.normalizePath('/') == normalizedRedirectUri?.path?.normalizePath('/')
                        )

        if (!matches) {
            // Only the scheme, host and path are kept, so query values such as code and state are
            // left out of the logged payload. Port and user info are dropped too.
            val redirectUriValue = Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.host)
                .path(uri.path)
                .build()
                .toString()
            //region: analytics logging and reporting error
            handleInternalSignInError(
                "signInRedirectUriValidationError",
                "Sign in failed. Received redirect URI does not match the session redirect URI value.",
                KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, analyticsManager.sessionId),
                true,
                sessionData,
                SignInPayload.fromSessionData(sessionData, getCurrentState()),
                SignInRedirectPayload.ofRedirectUri(redirectUriValue)
            )
            //endregion
            return
        }

        // The error parameter is checked before the code, so an error response ends the session
        // even when it also carries a code.
        val oauthError = uri.queryValue("error")
        if (oauthError != null) {
            val oauthErrorDescription = uri.queryValue("error_description")
            // if .Error parameter found in response
            //region: analytics logging and reporting error
            handleInternalSignInError(
                "signInRedirectError",
                "Sign-in failed. Error: Error parameter found in the response URI with message: $oauthError. $oauthErrorDescription.",
                KlarnaSignInError(
                    "KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, analyticsManager.sessionId,
                    mapOf("error" to oauthError, "errorDescription" to oauthErrorDescription)
                ),
                true,
                sessionData,
                SignInPayload.fromSessionData(sessionData, getCurrentState()),
                SignInRedirectPayload.ofError(oauthError, oauthErrorDescription)
            )
            //endregion
            return
        }

        // if response is success, then start the token exchange
        klarnaComponent?.let { component ->
            component.eventHandler?.onEvent(
                component,
                KlarnaProductEvent("KlarnaSignInUserAuth", component.products, emptyMap(), analyticsManager.sessionId)
            )
        }
        // The merchant has already received KlarnaSignInUserAuth at this point. The code and state
        // checks below can still end the session with an error after that event.
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_REDIRECT_SUCCESSFUL)
            .withPayload(SignInPayload.fromSessionData(sessionData, getCurrentState()))
        )

        // A missing code and a blank code are reported as different errors, and both return the
        // state to Idle.
        val code = uri.queryValue("code")
        if (code != null) {
            if (code.isBlank()) {
                //region: analytics logging and reporting error
                handleInternalSignInError(
                    "signInRedirectInvalidCodeError",
                    "Sign-in failed. Error: Invalid code value in response.",
                    KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, analyticsManager.sessionId),
                    true,
                    sessionData,
                    SignInPayload.fromSessionData(sessionData, getCurrentState())
                )
                //endregion
                return
            }

            // A response without state is rejected even if the session state is also null.
            // Otherwise the two strings must be equal.
            val state = sessionData?.state
            val responseState = uri.queryValue("state")

            // the response must contain the same state value as the request
            if (responseState == null || responseState != state) {
                //region: analytics logging and reporting error
                handleInternalSignInError(
                    "signInRedirectStateValidationError",
                    "Sign-in failed. Error: State value is not equal in request and response. Request state: $state, response state: $responseState.",
                    KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, analyticsManager.sessionId),
                    true,
                    sessionData,
                    SignInPayload.fromSessionData(sessionData, getCurrentState()),
                    SignInRedirectPayload.ofState(responseState)
                )
                //endregion
                return
            }

            // exchangeToken proceeds only while the state is Auth, which authorize set before the
            // browser was launched.
            exchangeToken(code)
        } else {
            //region: analytics logging and reporting error
            handleInternalSignInError(
                "signInRedirectMissingCodeError",
                "Sign-in failed. Error: Missing code value in response.",
                KlarnaSignInError("KlarnaSignInErrorSignInFailed", "Sign-in failed.", true, analyticsManager.sessionId),
                true,
                sessionData,
                SignInPayload.fromSessionData(sessionData, getCurrentState())
            )
            //endregion
        }
    }

    /**
     * Handles the User Cancelled error by sending the analytics SignInUserCancelled event and returns to the callback.
     */
    private fun handleSignInCancelled() {
        // Cancellation finalizes the session, so the state returns to Idle and a new authorize
        // call can start.
        val sessionData = getCurrentState()?.sessionData
        logInfo("signInCancelled: Sign-in cancelled.")
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_USER_CANCELLED)
            .withPayload(SignInPayload.fromSessionData(sessionData, getCurrentState()))
        )
        sendEventToMerchant(
            KlarnaProductEvent(
                "KlarnaSignInUserCancelled",
                KlarnaProduct.KLARNA_SIGN_IN.toSet(),
                emptyMap(),
                analyticsManager.sessionId
            ), true
        )
    }

    // endregion

    /**
     * Validates the parameters of the sign-in session and reports the first invalid one.
     */
    fun validateSignInParams(signInSession: SignInSessionData): Boolean {
        // Checks run in order (client id, scope, market, return url) and stop at the first
        // failure. Their errors do not finalize the session, so the state is not touched.
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_VALIDATING_PARAMS)
            .withPayload(SignInPayload.fromSessionData(signInSession, getCurrentState()))
        )
        if (!validateClientId(signInSession.clientId, signInSession)) {
            return false
        }
        if (!validateScope(signInSession.scope, signInSession)) {
            return false
        }
        if (!validateMarket(signInSession.market, signInSession)) {
            return false
        }
        if (!validateReturnUrl(signInSession.redirectUri, signInSession)) {
            return false
        }
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_VALIDATED_PARAMS)
            .withPayload(SignInPayload.fromSessionData(signInSession, getCurrentState()))
        )
        return true
    }

    fun validateClientId(clientId: String?, sessionData: SignInSessionData?): Boolean {
        // Only null is rejected; an empty client id passes. The same holds for scope and market
        // below.
        if (clientId == null) {
            val error = KlarnaSignInError(
                "KlarnaSignInErrorInvalidClientID", "Missing Client ID value.", true,
                analyticsManager.sessionId
            )
            handleInternalSignInError(
                "signInInvalidClientIdError", error.message, error, false, sessionData,
                SignInPayload.create(
                    clientId, sessionData?.scope, sessionData?.market, sessionData?.locale,
                    sessionData?.redirectUri, sessionData?.funnelId, getCurrentState()
                )
            )
            return false
        }
        return true
    }

    fun validateScope(scope: String?, sessionData: SignInSessionData?): Boolean {
        if (scope == null) {
            val error = KlarnaSignInError(
                "KlarnaSignInErrorInvalidScope", "Missing scope value.", true,
                analyticsManager.sessionId
            )
            handleInternalSignInError(
                "signInInvalidScopeError", error.message, error, false, sessionData,
                SignInPayload.create(
                    sessionData?.clientId, scope, sessionData?.market, sessionData?.locale,
                    sessionData?.redirectUri, sessionData?.funnelId, getCurrentState()
                )
            )
            return false
        }
        return true
    }

    fun validateMarket(market: String?, sessionData: SignInSessionData?): Boolean {
        if (market == null) {
            val error = KlarnaSignInError(
                "KlarnaSignInErrorInvalidMarket", "Missing market value.", true,
                analyticsManager.sessionId
            )
            handleInternalSignInError(
                "signInInvalidMarketError", error.message, error, false, sessionData,
                SignInPayload.create(
                    sessionData?.clientId, sessionData?.scope, market, sessionData?.locale,
                    sessionData?.redirectUri, sessionData?.funnelId, getCurrentState()
                )
            )
            return false
        }
        return true
    }

    fun validateReturnUrl(returnUrl: String?, sessionData: SignInSessionData?): Boolean {
        // This error goes straight to the merchant, with no log line or named event of its own.
        // Being fatal, it is still tracked as a failed login.
        val returnUrlError = commonSdkController.processReturnURL(returnUrl)
        if (returnUrlError != null) {
            val message = returnUrlError.message ?: "Invalid returnUrl value: $returnUrl"
            sendErrorToMerchant(
                KlarnaSignInError("InvalidReturnUrlError", message, true, analyticsManager.sessionId),
                false, sessionData
            )
            return false
        }
        val customTabsError = validateCustomTabsReturnUrl(returnUrl)
        if (customTabsError != null) {
            handleInternalSignInError(
                "signInInvalidCustomTabsReturnUrl", customTabsError.message, customTabsError, false, sessionData,
                SignInPayload.create(
                    sessionData?.clientId, sessionData?.scope, sessionData?.market, sessionData?.locale,
                    returnUrl, sessionData?.funnelId, getCurrentState()
                ),
                ReturnUrlPayload.create(returnUrl)
            )
            return false
        }
        return true
    }

    /**
     * Returns an error if the custom tab activity has no intent-filter for the return url.
     */
    fun validateCustomTabsReturnUrl(returnUrl: String?): KlarnaSignInError? {
        val context = context
        // Without a context the intent-filter check is skipped and the url is accepted.
        if (context != null && !sandboxBrowserController.isRedirectUriConfigured(context, returnUrl)) {
            return KlarnaSignInError(
                "KlarnaSignInErrorInvalidCustomTabsReturnUrl",
                "KlarnaCustomTabActivity is not configured with intent-filter for returnURL.", true,
                analyticsManager.sessionId
            )
        }
        return null
    }

    fun getContinueButtonLabel(locale: String?): String? {
        val configFile: ConfigFile? = configManager.getAsset()
        // Returns null when no configuration asset is loaded or it has no such label.
        return configFile?.readTextObject("signinwithklarna.button.label.continue")?.readLocalizationValue(locale)
    }

    /**
     * Retrieves and updates the configuration from the preparation endpoint.
     */
    fun fetchConfiguration() {
        // Only the latest fetchConfiguration call stays active, because the previous one is
        // cancelled first.
        job?.cancel()
        job = launch {
            signInConfigManager.fetchConfiguration()
        }
    }

    /**
     * IDLE -> AUTH -> TOKEN Exchange -> IDLE
     * If the current state is not idle, reporting the error via analytics and to the merchant.
     * Fetch the configuration for this specific session from remote, if there is an error passing the error to the merchant.
     * Update the state from Idle to Auth before the configuration is fetched.
     */
    fun authorize(signInSession: SignInSessionData) {
        // The state should be idle to be able to start the authorization.
        if (getCurrentState() != SignInControllerState.Idle) {
            //region: analytics logging and reporting error
            handleInternalSignInError(
                "signInAlreadyInProgressError",
                "Failed to initiate the authorization flow. Error: Current state should be idle but it was ${getCurrentState()?.name}.",
                KlarnaSignInError(
                    "KlarnaSignInErrorAlreadyInProgress", "Sign-in flow is already in progress.", false,
                    analyticsManager.sessionId
                ),
                false,
                signInSession,
                SignInPayload.fromSessionData(signInSession, getCurrentState())
            )
            //endregion
            return
        }
        // Update the state first, so the user won't be able to start another sign-in session.
        setState(SignInControllerState.Auth(signInSession))
        // Stops a pending fetchConfiguration call before this session fetches its own. The launch
        // below is not stored in job.
        job?.cancel()
        launch {
            val signInConfiguration = signInConfigManager.fetchConfiguration()

            // A null configuration ends the session: the state goes back to Idle and the browser
            // is never opened.
            if (signInConfiguration == null) {
                sendErrorToMerchant(
                    KlarnaSignInError(
                        "KlarnaSignInErrorSignInFailed",
                        "Sign-in failed.", true, analyticsManager.sessionId
                    ), true, signInSession
                )
                return@launch
            }

            // The browser is launched from the main dispatcher. The configuration fetch above runs
            // on the IO dispatcher of this scope.
            withContext(Dispatchers.main()) {
                SignInControllerAuthorizeCoroutine(this@SignInController, signInSession, signInConfiguration).startAuthorization()
            }
        }
    }

    /**
     * Generate a SHA-256 hash to use as code challenge and base64Url encode it
     *
     * @param codeVerifier the code verifier already generated.
     * @return authorizationChallenge value that will be used for requesting code and exchanging tokens
     */
    fun createCodeChallenge(codeVerifier: String): String {
        // The S256 method sends the SHA-256 digest of the ASCII bytes of the verifier. The digest
        // is always 32 bytes.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        val bytes = digest.digest(codeVerifier.toByteArray(charset("US-ASCII")))
        return bytes.encodeToString()
    }

    /**
     * Generate a 256 bit securely generated base64url encoded string to use as code verifier
     *
     * @return codeVerifier value that will be used for requesting code and exchanging tokens
     */
    fun generateCodeVerifier(): String {
        val randomNumberGenerator = SecureRandom()
        // 32 bytes give the 256 bits described above.
        val bytes = randomNumberGenerator.generateSeed(32)
        return bytes.encodeToString()
    }

    /**
     * Builds the authorization url with the session parameters and the code challenge.
     */
    fun buildAuthorizationUrl(url: String, signInSession: SignInSessionData, authorizationChallenge: String): String {
        // buildUpon keeps any query already present in the configured url, and the parameters
        // below are appended after it.
        val urlBuilder = Uri.parse(url).buildUpon()
        urlBuilder.appendQueryParameter("client_id", signInSession.clientId)
        urlBuilder.appendQueryParameter("redirect_uri", signInSession.redirectUri)
        urlBuilder.appendQueryParameter("nonce", signInSession.nonce)
        urlBuilder.appendQueryParameter("state", signInSession.state)
        urlBuilder.appendQueryParameter("response_type", "code")
        urlBuilder.appendQueryParameter("scope", signInSession.scope)
        urlBuilder.appendQueryParameter("market", signInSession.market)
        // ui_locales is added only when the session has a locale.
        signInSession.locale?.let {
            urlBuilder.appendQueryParameter("ui_locales", it)
        }
        urlBuilder.appendQueryParameter("code_challenge_method", "S256")
        urlBuilder.appendQueryParameter("code_challenge", authorizationChallenge)
        urlBuilder.appendQueryParameter("funnel_id", signInSession.funnelId)
        // The prompt value is only overridden when debugging is enabled
        val promptValue = (if (DebugManager.isDebugActive()) prompt else null) ?: "consent"
        // Falls back to "consent" when debugging is off or no prompt has been set.
        urlBuilder.appendQueryParameter("prompt", promptValue)
        return urlBuilder.build().toString()
    }

    /**
     * Token Exchange state will be initiated here.
     * The current state must be Auth, otherwise the error is reported.
     * Update the current state to Token Exchange.
     * Launch a coroutine in the IO dispatcher that exchanges the code for the token,
     * the result is sent to the merchant and the session is finished.
     */
    fun exchangeToken(code: String) {

        val sessionData = getCurrentState()?.sessionData
        sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_STARTING_TOKEN_EXCHANGE)
            .withPayload(SignInPayload.fromSessionData(sessionData, getCurrentState()))
        )

        // This error does not finalize the session, so the current state is left as it is.
        if (getCurrentState() !is SignInControllerState.Auth) {
            //region: analytics logging and reporting error
            handleInternalSignInError(
                "signInAlreadyInProgressError",
                "Failed to initiate the exchange authorization token flow. Error: Current state should be auth but it was ${getCurrentState()?.name}.",
                KlarnaSignInError(
                    "KlarnaSignInErrorAlreadyInProgress", "Sign-in flow is already in progress.", false,
                    analyticsManager.sessionId
                ),
                false,
                sessionData,
                SignInPayload.fromSessionData(sessionData, getCurrentState())
            )
            //endregion
            return
        }

        // The session data carries over from Auth into TokenExchange.
        setState(SignInControllerState.TokenExchange(sessionData!!))

        // Both the success and the error callbacks finalize the session back to Idle. The error
        // path uses the session data captured before the state change.
        launch(Dispatchers.io()) {
            signInConfigManager.exchangeToken(
                code,
                getCurrentState()?.sessionData,
                { token ->
                    SignInControllerExchangeTokenHandler(this@SignInController, sessionData).handleToken(token)
                },
                { error ->
                    SignInControllerExchangeErrorHandler(this@SignInController, sessionData).handleError(error)
                }
            )
        }

    }

    /**
     * Logs the error, tracks it with the given payloads and sends it to the merchant.
     */
    fun handleInternalSignInError(
        eventName: String,
        message: String,
        error: KlarnaSignInError,
        finalizeSession: Boolean,
        sessionData: SignInSessionData?,
        vararg payloads: AnalyticsPayload?
    ) {
        logError("$eventName: $message")
        // Null payloads are filtered out, so callers can pass optional payloads directly.
        sendAnalyticsEvent(createErrorEvent(eventName, message).withPayloads(payloads.asList().filterNotNull()))
        sendErrorToMerchant(error, finalizeSession, sessionData)
    }

    fun sendEventToMerchant(event: KlarnaProductEvent, finalizeSession: Boolean) {
        // The state is reset before the callback is dispatched.
        if (finalizeSession) {
            setState(SignInControllerState.Idle)
        }
        // Callbacks are always delivered on the main dispatcher, even when this is called from the
        // IO coroutine. If the component has been collected, the event is dropped.
        launch(Dispatchers.main()) {
            klarnaComponent?.let { component ->
                component.eventHandler?.onEvent(component, event)
            }
        }
    }

    fun sendErrorToMerchant(error: KlarnaSignInError, finalizeSession: Boolean, sessionData: SignInSessionData?) {
        if (finalizeSession) {
            setState(SignInControllerState.Idle)
        }
        // Only fatal errors are tracked as a failed login. The non-fatal AlreadyInProgress error
        // is not.
        if (error.isFatal) {
            sendAnalyticsEvent(createAnalyticsEvent(Analytics.Event.SIGN_IN_LOGIN_FAILED)
                .withPayload(SignInPayload.fromSessionData(sessionData, getCurrentState()))
            )
        }
        launch(Dispatchers.main()) {
            klarnaComponent?.let { component ->
                component.eventHandler?.onError(component, error)
            }
        }
    }

    /**
     * Change the current state.
     */
    fun setState(state: SignInControllerState) {
        // On the main thread the state is applied at once, so a second authorize call right after
        // the first one sees Auth. Other threads post it, and the main thread applies it later;
        // if several posts land before it runs, observers see only the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) this.state.value = state else this.state.postValue(state)
    }
}
