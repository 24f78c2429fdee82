package com.selviren.mobile.sdk.core

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.WebViewWrapper
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.ComponentsHolder
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.natives.delegates.NativeFunctionsDelegate
import com.selviren.mobile.sdk.core.util.ParserUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.evaluateScript
import com.selviren.mobile.sdk.core.webview.WebViewNativeHookListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Joins web views to the SDK: their pages post messages through the KlarnaNativeHookMessageHandler
 * interface, which go to the [NativeFunctionsController] and its delegates, and read the SDK's
 * info through __KlarnaInAppSDKInfoGetter. Messages for the pages are evaluated in them as script.
 */
internal class CommonSDKController(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    private val nativeFunctionsController = NativeFunctionsController(this)

    /**
     * This is copy-on-write, so the loops in initialize and sendMessage walk a snapshot while web
     * views are joined or released.
     */
    private val webViewWrappers = CopyOnWriteArrayList<WebViewWrapper>()

    /**
     * Moves page messages from the WebView's thread onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The product's view and web view, as the delegates reach them.
     */
    internal var components: ComponentsHolder? = null
        private set

    /**
     * Joins [webView] to the SDK; [initialize] installs the interfaces in it. [nativeHookListener]
     * is told of every message its page posts.
     */
    fun attachWebView(webView: WebView, nativeHookListener: WebViewNativeHookListener? = null) {
        // A web view joined twice keeps its first wrapper and its first listener.
        if (webViewWrappers.none { it.webView == webView }) {
            webViewWrappers.add(WebViewWrapper(webView, nativeHookListener))
        }
    }

    /**
     * Installs the interfaces and the SDK's scripts in every web view joined so far.
     */
    fun initialize() {
        // Only web views joined before this call get the interfaces; a web view joined later needs
        // another initialize.
        webViewWrappers.forEach { wrapper ->
            wrapper.webView?.let { webView ->
                webView.addJavascriptInterface(NativeHookMessageHandler(wrapper), NATIVE_HOOK_MESSAGE_HANDLER)
                webView.addJavascriptInterface(InAppSDKInfoGetter(), IN_APP_SDK_INFO_GETTER)
                // This covers the page already loaded; handlePageFinished repeats it for each new
                // page.
                injectScripts(webView)
            }
        }
    }

    /**
     * A new page in [webView] gets the SDK's scripts.
     */
    fun handlePageFinished(webView: WebView) {
        injectScripts(webView)
    }

    /**
     * The init script, then the message bridge, from the assets; a missing asset is skipped.
     */
    private fun injectScripts(webView: WebView) {
        // Without an assets controller, no script is evaluated.
        val assets = assetsController ?: return
        // The init script goes first so it runs before the message bridge.
        listOfNotNull(assets.initScriptManager?.getAsset(), assets.kpMessageBridgeManager?.getAsset())
            .forEach { script -> webView.evaluateScript(script, null) }
    }

    /**
     * Takes [webView] out of the SDK: its interfaces are removed and no message goes to it.
     */
    fun releaseWebView(webView: WebView) {
        // This also drops wrappers whose web view is already gone.
        webViewWrappers.removeAll { it.webView == null || it.webView == webView }
        // The interfaces are removed even from a web view that was never joined.
        webView.removeJavascriptInterface(NATIVE_HOOK_MESSAGE_HANDLER)
        webView.removeJavascriptInterface(IN_APP_SDK_INFO_GETTER)
    }

    fun setComponents(components: ComponentsHolder) {
        this.components = components
    }

    /**
     * The delegate gets this controller as its parent and handles the messages of its actions.
     */
    fun addDelegate(delegate: NativeFunctionsDelegate) {
        // The parent is set before registration, so the delegate has it from its first message on.
        delegate.parentComponent = this
        nativeFunctionsController.addDelegate(delegate)
    }

    /**
     * Frees the delegates and the components. The web views stay joined until they are released.
     */
    fun cleanup() {
        nativeFunctionsController.removeDelegates()
        components = null
    }

    /**
     * A message for "Native" goes to the delegates. Any other goes to the web view of its wrapper,
     * or to every joined web view when it has none, as the script
     * `window.postMessage(<message as JSON>, "*");`.
     */
    fun sendMessage(message: WebViewMessage) {
        // Messages for "Native" never reach a web view.
        if (message.component == NATIVE) {
            nativeFunctionsController.handleMessage(message)
            return
        }
        // The message is embedded as JSON, and "*" leaves the target origin unrestricted.
        val script = "window.postMessage(${ParserUtil.toJsonString(message)}, \"*\");"
        val wrapper = message.wrapper
        // A message tagged with a page's wrapper goes back to that web view only; an untagged one
        // goes to every joined web view.
        val targets = if (wrapper != null) listOf(wrapper) else webViewWrappers
        targets.forEach { it.webView?.evaluateScript(script, null) }
    }

    /**
     * Checks [returnURL]: it must have a scheme and something after it, like "myapp://return".
     * Returns the error, or null when the URL is accepted.
     */
    fun processReturnURL(returnURL: String?): Throwable? {
        // Null, empty and whitespace-only URLs are refused.
        if (returnURL.isNullOrBlank()) {
            return IllegalArgumentException("Invalid returnURL value: the return URL is empty.")
        }
        val uri = Uri.parse(returnURL)
        if (uri.scheme.isNullOrBlank() || uri.schemeSpecificPart.isNullOrBlank()) {
            return IllegalArgumentException(
                "Invalid returnURL value: $returnURL. It needs a scheme and a path, like myapp://return."
            )
        }
        return null
    }

    /**
     * Opens [url] in a custom tab from [activity]; a checkout url opens in the default browser's
     * tab. Returns whether it was opened.
     */
    fun handleUrl(activity: Activity, url: String?, isCheckoutUrl: Boolean): Boolean {
        // Returns false without opening anything when url is null or there is no browser
        // controller.
        return url != null && sandboxBrowserController?.openCustomTabs(activity, url, !isCheckoutUrl) == true
    }

    /**
     * The object a page posts its messages to, as JSON.
     */
    private inner class NativeHookMessageHandler(private val wrapper: WebViewWrapper) {

        /**
         * Called by the page on the WebView's thread; the message is handled on the main thread.
         * A message that is not JSON of a [WebViewMessage] is dropped.
         */
        @JavascriptInterface
        fun postMessage(json: String) {
            // A parse that throws or yields null drops the message, with no reply to the page.
            val message = try {
                ParserUtil.gson.fromJson(json, WebViewMessage::class.java)
            } catch (e: Throwable) {
                logError("Failed to read the message posted by the page: ${e.message}")
                null
            } ?: return
            // The wrapper is tagged before posting so that replies reach only this page's web
            // view.
            message.wrapper = wrapper
            // The listener sees the message before the delegates handle it.
            mainHandler.post {
                wrapper.nativeHookListener?.onMessageReceived(message)
                nativeFunctionsController.handleMessage(message)
            }
        }
    }

    /**
     * The object a page reads the SDK's info from.
     */
    private inner class InAppSDKInfoGetter {

        /**
         * The SDK's version and the integration, as JSON.
         */
        @JavascriptInterface
        fun getInfo(): String = ParserUtil.toJsonString(
            mapOf("sdkVersion" to getSdkVersion(), "integration" to optionsController?.integration?.name)
        )
    }

    companion object {

        /**
         * The component must equal this string exactly, case included, to reach the delegates.
         */
        const val NATIVE = "Native"

        private const val NATIVE_HOOK_MESSAGE_HANDLER = "KlarnaNativeHookMessageHandler"

        private const val IN_APP_SDK_INFO_GETTER = "__KlarnaInAppSDKInfoGetter"

        /**
         * This is the version pages read through getInfo.
         */
        private const val SDK_VERSION = "1.0.0"

        fun getSdkVersion(): String = SDK_VERSION
    }
}
