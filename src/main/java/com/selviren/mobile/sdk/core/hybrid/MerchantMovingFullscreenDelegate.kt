/*
 * Drives the fullscreen steps of a MovingFullscreenDelegate by handing each step's web view to an
 * optional merchant callback, and advancing the NativeFunctionsController only once that callback
 * runs the OnCompletion it was given. Each of the four overrides takes the web view from the
 * message and builds an OnCompletion that ends in one of the private advance helpers. If no
 * callback was passed at construction, it runs that completion at once; otherwise it hands it to
 * the matching callback method and records a MERCHANT_CALLBACK_CALLED analytics event. Every
 * helper calls moveToSuccessiveState before respond(true); replaceWebView sets the source
 * component and restoreWebView clears it.
 */
package com.selviren.mobile.sdk.core.hybrid

import android.animation.ObjectAnimator
import android.webkit.WebView
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaFullscreenEventCallback
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MerchantCallbackCalledPayload
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.natives.delegates.MovingFullscreenDelegate
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

class MerchantMovingFullscreenDelegate(fullscreenEventCallback: KlarnaFullscreenEventCallback?) : MovingFullscreenDelegate(false) {

    // Merchant's Fullscreen callback implementation, null if not implemented
    private var fullscreenCallback: KlarnaFullscreenEventCallback? by WeakReferenceDelegate(fullscreenEventCallback)
    /**
     * Fixed at construction from the raw argument, so it stays false even if fullscreenCallback
     * later reads as null. The methods use it to tell "no callback was ever given" (advance at
     * once) apart from "given but now null" (log and stop).
     */
    private val isCallbackNull = fullscreenEventCallback == null

    /**
     * Lets the merchant show the web view in fullscreen, then scrolls it to top if requested and moves to the next state.
     */
    override fun moveWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        // Without a web view there is nothing to hand to the merchant, so the method returns
        // without advancing the state or calling respond.
        if (webView == null) {
            logDebug("moveWebView: Web view source in this message was lost. This should be reported to the merchant.")
            return
        }

        // The scroll is deferred into onCompletion, so it happens only when the merchant's
        // callback signals completion.
        val onCompletion = OnCompletion { scrollWebViewToTopAndAdvance(message, webView, nativeFunctionsController) }

        // With no callback supplied, the step completes synchronously and no analytics event is
        // sent.
        if (isCallbackNull) {
            onCompletion.run()
            return
        }

        // The state advances only when the merchant runs onCompletion, during this call or later.
        // The analytics event is sent after the call returns, so a synchronous completion advances
        // the state before the event goes out. If fullscreenCallback reads as null, the elvis
        // branch logs and returns, and onCompletion never runs, leaving the state unchanged.
        fullscreenCallback?.didShowFullscreenContent(webView, onCompletion)?.also {
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                    .withPayload(MerchantCallbackCalledPayload.create(KlarnaFullscreenEventCallback::class.java, "didShowFullscreenContent"))
            )
        } ?: run {
            logDebug("moveWebView: Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }
    }

    /**
     * Notifies the merchant before the fullscreen content is hidden, then moves to the next state.
     */
    override fun replaceOverlay(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        if (webView == null) {
            logDebug("replaceOverlay: Web view source in this message was lost. This should be reported to the merchant.")
            return
        }

        // Hiding needs no scroll and no source-component change, so completion only advances the
        // state and responds.
        val onCompletion = OnCompletion { advanceState(nativeFunctionsController, message) }

        if (isCallbackNull) {
            onCompletion.run()
            return
        }

        fullscreenCallback?.willHideFullscreenContent(webView, onCompletion)?.also {
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                    .withPayload(MerchantCallbackCalledPayload.create(KlarnaFullscreenEventCallback::class.java, "willHideFullscreenContent"))
            )
        } ?: run {
            logDebug("replaceOverlay: Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }
    }

    /**
     * Notifies the merchant before the fullscreen content is shown, then stores the message sender as source component and moves to the next state.
     */
    override fun replaceWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        if (webView == null) {
            logDebug("replaceWebView: Web view source in this message was lost. This should be reported to the merchant.")
            return
        }

        // Completion records message.sender as the moving-fullscreen source component before the
        // state moves on.
        val onCompletion = OnCompletion { advanceWithSourceComponent(nativeFunctionsController, message) }

        if (isCallbackNull) {
            onCompletion.run()
            return
        }

        fullscreenCallback?.willShowFullscreenContent(webView, onCompletion)?.also {
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                    .withPayload(MerchantCallbackCalledPayload.create(KlarnaFullscreenEventCallback::class.java, "willShowFullscreenContent"))
            )
        } ?: run {
            logDebug("replaceWebView: Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }
    }

    /**
     * Notifies the merchant after the fullscreen content was hidden, then clears the source component and moves to the next state.
     */
    override fun restoreWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        if (webView == null) {
            logDebug("restoreWebView: Web view source in this message was lost. This should be reported to the merchant.")
            return
        }

        // Completion clears the source component that replaceWebView stored, then advances.
        val onCompletion = OnCompletion { advanceWithoutSourceComponent(nativeFunctionsController, message) }

        if (isCallbackNull) {
            onCompletion.run()
            return
        }

        fullscreenCallback?.didHideFullscreenContent(webView, onCompletion)?.also {
            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.MERCHANT_CALLBACK_CALLED)
                    .withPayload(MerchantCallbackCalledPayload.create(KlarnaFullscreenEventCallback::class.java, "didHideFullscreenContent"))
            )
        } ?: run {
            logDebug("restoreWebView: Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }
    }

    /**
     * Only the exact string "true" enables each flag. For shouldScrollToTop="true" and
     * animated="false", the view jumps to scrollY 0 and keeps its scrollX. A missing key, "True"
     * or "1" leaves the scroll position alone.
     */
    private fun scrollWebViewToTopAndAdvance(message: WebViewMessage, view: WebView, nativeFunctionsController: NativeFunctionsController) {
        // Get parameters
        val shouldScrollToTop = message.params["shouldScrollToTop"]?.equals("true") ?: false
        val animated = message.params["animated"]?.equals("true") ?: false
        // Scroll if necessary
        if (shouldScrollToTop) {
            if (animated) {
                // Animates the WebView's scrollY property from its current value to 0 over 400 ms.
                // start returns at once, so the state advances below while the animation is still
                // running.
                val anim = ObjectAnimator.ofInt(view, "scrollY", view.scrollY, 0)
                anim.duration = 400L
                anim.start()
            } else {
                view.scrollTo(view.scrollX, 0)
            }
        }
        nativeFunctionsController.moveToSuccessiveState(message)
        respond(true, message, nativeFunctionsController)
    }

    private fun advanceWithoutSourceComponent(nativeFunctionsController: NativeFunctionsController, message: WebViewMessage) {
        // Cleared before the state moves, so the controller no longer holds a source component
        // when moveToSuccessiveState runs.
        nativeFunctionsController.setMovingFullscreenSourceComponent(null)
        nativeFunctionsController.moveToSuccessiveState(message)
        respond(true, message, nativeFunctionsController)
    }

    private fun advanceWithSourceComponent(nativeFunctionsController: NativeFunctionsController, message: WebViewMessage) {
        nativeFunctionsController.setMovingFullscreenSourceComponent(message.sender)
        nativeFunctionsController.moveToSuccessiveState(message)
        respond(true, message, nativeFunctionsController)
    }

    private fun advanceState(nativeFunctionsController: NativeFunctionsController, message: WebViewMessage) {
        nativeFunctionsController.moveToSuccessiveState(message)
        respond(true, message, nativeFunctionsController)
    }
}
