package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.MovingFullscreenState
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Steps the page's web view in and out of fullscreen: replaceWebView, moveWebView, replaceOverlay
 * and restoreWebView, in this order. A step out of order is answered with success false and not
 * taken; a subclass takes each step, advances the state and answers through [respond].
 *
 * @param isCheckout true for the checkout view, whose place keeps the web view's size while the
 * web view is in fullscreen
 */
abstract class MovingFullscreenDelegate(protected val isCheckout: Boolean) : NativeFunctionsDelegate() {

    /**
     * Claims the action of every fullscreen state, so one delegate owns all the steps.
     */
    override fun canHandleMessage(message: WebViewMessage): Boolean =
        MovingFullscreenState.values().any { it.action == message.action }

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // The controller decides whether this action is the next step. A repeated or skipped step
        // is refused before any view is touched.
        if (!nativeFunctionsController.isSuccessiveState(message)) {
            respond(false, message, nativeFunctionsController)
            return
        }
        // An action of any other state passes the check above but falls through here unanswered.
        when (message.action) {
            MovingFullscreenState.ReplacedWebView.action -> replaceWebView(message, nativeFunctionsController)
            MovingFullscreenState.PresentingFullscreen.action -> moveWebView(message, nativeFunctionsController)
            MovingFullscreenState.ReplacedOverlay.action -> replaceOverlay(message, nativeFunctionsController)
            MovingFullscreenState.Gone.action -> restoreWebView(message, nativeFunctionsController)
        }
    }

    /**
     * Puts a placeholder in the web view's place, before the web view goes fullscreen.
     */
    abstract fun replaceWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController)

    /**
     * Shows the web view in fullscreen.
     */
    abstract fun moveWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController)

    /**
     * Takes the web view out of fullscreen.
     */
    abstract fun replaceOverlay(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController)

    /**
     * Puts the web view back in its place.
     */
    abstract fun restoreWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController)

    /**
     * Answers the fullscreen step [message] with whether it was taken.
     */
    fun respond(success: Boolean, message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // The flag is sent as the string "true" or "false".
        nativeFunctionsController.respond(message, mapOf("success" to success.toString()))
    }
}
