/*
 * Drives post-purchase operations through a hidden web view. On construction it builds its
 * managers, registers the native-function delegates with a CommonSDKController, attaches the web
 * view and starts loading the wrapper page in the background. Each public operation becomes a
 * message, which is queued until the page's handshake and sent directly afterwards. Answers come
 * back through onMessageReceived, which maps "<Action>Response" messages either to the merchant
 * callback or to a KlarnaPostPurchaseError handed to the SDK. The ready flag and the pending queue
 * are the state shared between the operations and the handshake.
 */
package com.selviren.mobile.sdk.core.postpurchase

import android.app.Activity
import android.webkit.WebView
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.postpurchase.KlarnaPostPurchaseError
import com.selviren.mobile.sdk.api.postpurchase.KlarnaPostPurchaseRenderResult
import com.selviren.mobile.sdk.api.postpurchase.KlarnaPostPurchaseSDK
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.model.payload.postpurchase.PostPurchaseControllerInitPayload
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.Dispatchers
import com.selviren.mobile.sdk.core.di.RootComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.assets.controller.PostPurchaseAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ApiFeaturesDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExperimentsDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalAppDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HttpRequestDelegate
import com.selviren.mobile.sdk.core.natives.delegates.InternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.LoggingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantEventDelegate
import com.selviren.mobile.sdk.core.natives.delegates.PersistenceDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SandboxInternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.selviren.mobile.sdk.core.webview.WebViewNativeHookListener
import com.selviren.mobile.sdk.core.webview.clients.postpurchase.PostPurchaseWebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Root controller of [KlarnaPostPurchaseSDK]. Its web view, never shown, runs the post-purchase
 * wrapper page: each operation is posted to the page as a message, and the page's answer reaches
 * the merchant's callback. The SDK and the host activity are held weakly.
 */
internal class PostPurchaseSDKController(
    sdk: KlarnaPostPurchaseSDK,
    hostActivity: Activity
) : RootComponent, WebViewNativeHookListener {

    /**
     * Weak, so the controller does not keep the SDK alive. Once the SDK is collected, answers and
     * errors are dropped.
     */
    private val sdk: KlarnaPostPurchaseSDK? by WeakReferenceDelegate(sdk)

    /**
     * Weak as well. When the activity is gone, an authorization answer becomes an error instead of
     * opening the URL.
     */
    private val hostActivity: Activity? by WeakReferenceDelegate(hostActivity)

    override val klarnaComponent: KlarnaComponent?
        get() = sdk

    override var networkManager: NetworkManager = NetworkManager(this)

    /**
     * The session id of this analytics manager is attached to every error notifyError reports.
     */
    override var analyticsManager: AnalyticsManager = AnalyticsManager(this, AnalyticLogger.create(this))

    override val configManager: ConfigManager = ConfigManager.createConfigManager(this)

    override val assetsController: PostPurchaseAssetsController = PostPurchaseAssetsController(this)

    override val debugManager: DebugManager = DebugManager(this)

    /**
     * Fixes the integration to post-purchase. webView below is created with it, and properties
     * initialize in declaration order, so this one must stay above webView.
     */
    override val optionsController: OptionsController = OptionsController(Integration.PostPurchase)

    override val permissionsController: PermissionsController = PermissionsController(this)

    override val experimentsManager: ExperimentsManager = ExperimentsManager(this)

    override val apiFeaturesManager: ApiFeaturesManager = ApiFeaturesManager(this)

    override val sandboxBrowserController: SandboxBrowserController = SandboxBrowserController(this)

    /**
     * Created with this controller as root. Every message this controller sends to the page goes
     * through it, and it receives the delegates added in init.
     */
    private val commonSDKController: CommonSDKController = CommonSDKController(this)

    /**
     * The web view the wrapper page runs in. It is never added to a layout.
     */
    val webView: WebView = KlarnaWebView(hostActivity, optionsController.integration)

    /**
     * The page can take messages once it has sent its handshake; messages sent before wait here.
     */
    private var isPageReady = false

    /**
     * Messages waiting for the handshake, in call order. onMessageReceived flushes and clears
     * them. This field and isPageReady are declared above init, so they exist before loadWrapper
     * starts.
     */
    private val pendingMessages = mutableListOf<WebViewMessage>()

    init {
        // As in the other controllers, a missing application context or a failed asset setup is
        // only logged.
        try {
            // A missing application context is turned into an exception, so asset setup is skipped
            // and the failure lands in the same log line as an asset error.
            if (KlarnaMobileSDKCommon.application?.applicationContext == null) {
                throw NullPointerException("Failed to retrieve application context")
            }
            assetsController.initializeAssets()
        } catch (e: Throwable) {
            logError("Failed to initialize assets, error: ${e.message}")
        }
        // Sent whatever the asset outcome. A null environment or region in the SDK falls back to
        // the defaults.
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.POST_PURCHASE_CONTROLLER_INITIALIZED).withPayload(
                PostPurchaseControllerInitPayload.create(
                    environment = sdk.environment ?: KlarnaEnvironment.default,
                    region = sdk.region ?: KlarnaRegion.default,
                    endpoint = sdk.resourceEndpoint
                )
            )
        )
        // Set before the web view is attached and before the wrapper loads, so the first page load
        // already uses this client.
        webView.webViewClient = PostPurchaseWebViewClient(commonSDKController)
        commonSDKController.apply {
            // Every delegate is registered before initialize and before the wrapper loads, so the
            // actions the page sends on its first load have a handler.
            addDelegate(HandshakeDelegate())
            addDelegate(LoggingDelegate())
            addDelegate(PersistenceDelegate())
            addDelegate(ExperimentsDelegate())
            addDelegate(ApiFeaturesDelegate())
            addDelegate(HttpRequestDelegate())
            addDelegate(ExternalBrowserDelegate())
            addDelegate(ExternalAppDelegate())
            addDelegate(InternalBrowserDelegate())
            addDelegate(SandboxInternalBrowserDelegate())
            addDelegate(MerchantEventDelegate())
            attachWebView(webView, this@PostPurchaseSDKController)
            initialize()
        }
        // Runs last in init, after every field and delegate is in place, since its coroutine later
        // uses webView and notifyError.
        loadWrapper()
    }

    /**
     * Loads the wrapper page: the persisted copy, or a fetched one when none is persisted. Its URL
     * is the page's base URL. Without a wrapper the SDK cannot work, which the merchant is told.
     */
    private fun loadWrapper() {
        val wrapperManager = assetsController.postPurchaseWrapperManager
        // A fresh scope on the IO dispatcher, so reading the persisted wrapper or fetching a new
        // one stays off the main thread.
        CoroutineScope(Dispatchers.io()).launch {
            // The persisted copy wins; fetchAsset is only tried when getAsset gives null.
            val wrapper = wrapperManager.getAsset() ?: wrapperManager.fetchAsset()
            val baseUrl = wrapperManager.getResolveUrl()
            // Switches back to the main dispatcher, since WebView methods must run on the thread
            // the web view was created on.
            withContext(Dispatchers.main()) {
                if (wrapper != null) {
                    // The resolve URL serves as the base, so relative references inside the
                    // wrapper resolve against it.
                    webView.loadDataWithBaseURL(baseUrl, wrapper, "text/html", "utf-8", null)
                } else {
                    logError("Failed to load the post-purchase wrapper.")
                    // Reported as fatal and with no status, since no operation can run without the
                    // page.
                    notifyError(KlarnaPostPurchaseError.KlarnaPostPurchaseErrorCreate, "Failed to load the post-purchase wrapper.", null, true)
                }
            }
        }
    }

    /**
     * Asks the page to initialize post-purchase; its answer reaches onInitialized.
     */
    fun initializePostPurchase(locale: String, purchaseCountry: String, design: String?) {
        // The design may be null and is passed on as a null param value.
        sendToPage(
            PostPurchaseAction.PostPurchaseInitialize,
            mapOf("locale" to locale, "purchaseCountry" to purchaseCountry, "design" to design)
        )
    }

    /**
     * Asks the page for an authorization; the URL it answers with opens in a custom tab and
     * onAuthorizeRequested follows.
     */
    fun auth(
        clientId: String,
        scope: String,
        redirectUri: String,
        locale: String?,
        state: String?,
        loginHint: String?,
        responseType: String?
    ) {
        // Optional arguments are passed on as null values.
        sendToPage(
            PostPurchaseAction.PostPurchaseAuthorizationRequest,
            mapOf(
                "clientId" to clientId,
                "scope" to scope,
                "redirectUri" to redirectUri,
                "locale" to locale,
                "state" to state,
                "loginHint" to loginHint,
                "responseType" to responseType
            )
        )
    }

    /**
     * Asks the page to render the operation of [operationToken]; its answer reaches
     * onRenderedOperation.
     */
    fun renderOperation(operationToken: String, locale: String?, redirectUri: String?) {
        sendToPage(
            PostPurchaseAction.PostPurchaseRenderOperation,
            mapOf("operationToken" to operationToken, "locale" to locale, "redirectUri" to redirectUri)
        )
    }

    /**
     * Every message uses the enum constant's name as its action, for example
     * PostPurchaseInitialize, and the page answers with PostPurchaseInitializeResponse.
     */
    private fun sendToPage(action: PostPurchaseAction, params: Map<String, String?>) {
        val message = WebViewMessage(
            action.name,
            CommonSDKController.NATIVE,
            COMPONENT,
            WebViewMessage.generateMessageId(),
            params
        )
        // Before the handshake, messages are queued rather than sent, since the page cannot take
        // them yet.
        if (isPageReady) {
            commonSDKController.sendMessage(message)
        } else {
            pendingMessages.add(message)
        }
    }

    /**
     * The page's handshake sends the waiting messages. An answer to an operation reaches the
     * callback; an answer with an "error" param reaches onError with the operation's error name.
     */
    override fun onMessageReceived(message: WebViewMessage) {
        // isPageReady is never reset, so a repeated handshake just flushes an empty queue.
        if (message.action == "handshake") {
            isPageReady = true
            // Flushed in call order, so the operations reach the page in the order the merchant
            // asked for them.
            pendingMessages.forEach { commonSDKController.sendMessage(it) }
            pendingMessages.clear()
            return
        }
        // Maps an answer back to its operation by the "Response" suffix, so
        // PostPurchaseRenderOperationResponse maps to PostPurchaseRenderOperation. Any other
        // action is ignored here.
        val action = PostPurchaseAction.values().firstOrNull { "${it.name}Response" == message.action } ?: return
        val sdk = sdk ?: return
        val error = message.params["error"]
        if (error != null) {
            // isFatal uses a case-insensitive match on "true": "TRUE" gives true, while "yes" or a
            // missing param gives false.
            notifyError(action.errorName, error, action.name, message.params["isFatal"].toBoolean())
            return
        }
        when (action) {
            PostPurchaseAction.PostPurchaseInitialize -> sdk.callback?.onInitialized(sdk)
            PostPurchaseAction.PostPurchaseAuthorizationRequest -> {
                val url = message.params["url"]
                // Without a host activity, or when handleUrl reports false, the merchant gets a
                // non-fatal authorize error instead of onAuthorizeRequested.
                val activity = hostActivity
                // The authorization URL opens in a custom tab.
                if (activity != null && commonSDKController.handleUrl(activity, url, false)) {
                    sdk.callback?.onAuthorizeRequested(sdk)
                } else {
                    notifyError(action.errorName, "Failed to open the authorization URL: $url", action.name, false)
                }
            }
            PostPurchaseAction.PostPurchaseRenderOperation -> {
                // The "result" param must equal a constant's name exactly. Anything else,
                // including a missing param, becomes a non-fatal render error.
                val result = KlarnaPostPurchaseRenderResult.values().firstOrNull { it.name == message.params["result"] }
                if (result != null) {
                    sdk.callback?.onRenderedOperation(sdk, result)
                } else {
                    notifyError(action.errorName, "Unknown render result: ${message.params["result"]}", action.name, false)
                }
            }
        }
    }

    // The wrapper page loads no products.
    override fun onProductsLoaded(id: String, components: Set<KlarnaProduct>) {}

    override fun onProductsUpdated(id: String, components: Set<KlarnaProduct>) {}

    /**
     * Builds the error with this session's analytics id. Nothing happens once the SDK is
     * collected.
     */
    private fun notifyError(name: String, message: String, status: String?, isFatal: Boolean) {
        sdk?.notifyError(KlarnaPostPurchaseError(name, message, status, isFatal, analyticsManager.sessionId))
    }

    /**
     * COMPONENT is passed as the component of every message sendToPage builds.
     */
    private companion object {
        /**
         * The component of the wrapper page the messages are for.
         */
        const val COMPONENT = "PostPurchase"
    }
}
