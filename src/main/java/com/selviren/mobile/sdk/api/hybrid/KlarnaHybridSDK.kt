package com.selviren.mobile.sdk.api.hybrid

import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.hybrid.HybridSDKController

/**
 * Entry point of the hybrid integration: joins the merchant's own web views to the SDK, so the
 * pages loaded in them reach the merchant through the callbacks.
 *
 * For example:
 * ```
 *    val hybridSDK = KlarnaHybridSDK(eventCallback = this, fullscreenEventCallback = this)
 *    hybridSDK.addWebView(webView)
 * ```
 *
 * The callbacks are held weakly, so the merchant keeps its own references to them.
 */
class KlarnaHybridSDK private constructor(createController: (KlarnaHybridSDK) -> HybridSDKController) : KlarnaComponent {

    /**
     * @param eventCallback receives the events and errors of the pages
     * @param fullscreenEventCallback takes part in the fullscreen steps; without one they go on at once
     */
    constructor(eventCallback: KlarnaEventCallback?, fullscreenEventCallback: KlarnaFullscreenEventCallback?) :
        this({ HybridSDKController(it, eventCallback, fullscreenEventCallback) })

    /**
     * Feeds the old combined callback into the same controller type as the newer constructor.
     */
    @Deprecated("Replaced with the constructor taking separate callbacks for events and fullscreen states")
    @Suppress("DEPRECATION")
    constructor(hybridSDKCallback: KlarnaHybridSDKCallback) : this({ HybridSDKController(it, hybridSDKCallback) })

    /**
     * Holds every product, since the pages in joined web views may load any of them.
     */
    override val products: Set<KlarnaProduct> = KlarnaProduct.all()

    override var eventHandler: KlarnaEventHandler? = null

    override var environment: KlarnaEnvironment? = null

    override var region: KlarnaRegion? = null

    override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default

    /**
     * A URL that fails the return URL check is refused with the check's error.
     */
    override var returnURL: String? = null
        set(value) {
            // The check runs before the field changes, so a refused URL leaves the previous value
            // in place. Null skips the check.
            value?.let { hybridSDKController.checkReturnUrl(it)?.let { error -> throw error } }
            field = value
        }

    /**
     * Created after the properties above, which it reads.
     */
    private val hybridSDKController = createController(this)

    /**
     * Joins the merchant's [webView] to the SDK: the page in it can post its messages to the SDK.
     */
    fun addWebView(webView: WebView) {
        hybridSDKController.attachWebView(webView)
    }

    /**
     * Takes the merchant's [webView] out of the SDK.
     */
    fun releaseWebView(webView: WebView) {
        hybridSDKController.releaseWebView(webView)
    }

    /**
     * Sends [event] to the pages of the joined web views.
     */
    fun sendEvent(event: KlarnaProductEvent) {
        hybridSDKController.sendProductEvent(event)
    }

    /**
     * Forwarded as is; remove it later with the same instance.
     */
    fun addEventListener(listener: KlarnaEventListener) {
        hybridSDKController.addEventListener(listener)
    }

    fun removeEventListener(listener: KlarnaEventListener) {
        hybridSDKController.removeEventListener(listener)
    }

    /**
     * True when [url] matches one of the URL patterns the configuration blacklists.
     */
    fun isUrlBlacklisted(url: String): Boolean {
        return hybridSDKController.isUrlBlacklisted(url)
    }

    companion object {

        @JvmStatic
        val sdkVersion: String
            get() = HybridSDKController.sdkVersion
    }
}
