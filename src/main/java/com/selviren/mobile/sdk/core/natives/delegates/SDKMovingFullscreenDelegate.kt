/*
 * Moves the page's web view into a fullscreen dialog and back, leaving a blank placeholder in its
 * parent so the web view can return to the same index. The placeholder, the web view's original
 * layout params and the dialog are kept between steps, so one instance must see the steps of one
 * web view in order. Each step that succeeds advances the controller's state and answers success.
 * A missing parent, activity or web view answers false without advancing.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Takes the fullscreen steps in the SDK: the web view leaves its parent for a placeholder and is
 * shown in a fullscreen dialog of its activity, then goes back in the placeholder's place.
 */
internal class SDKMovingFullscreenDelegate(isCheckout: Boolean) : MovingFullscreenDelegate(isCheckout) {

    private var placeholder: View? = null

    private var webViewParams: ViewGroup.LayoutParams? = null

    private var dialog: Dialog? = null

    override fun replaceWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        val parent = webView?.parent as? ViewGroup
        if (parent == null) {
            respond(false, message, nativeFunctionsController)
            return
        }
        val index = parent.indexOfChild(webView)
        // For checkout, the placeholder is fixed to the web view's current pixel size, so 1080 by
        // 600 stays 1080 by 600. Otherwise it shares the web view's own params.
        val placeholderParams = if (isCheckout) {
            ViewGroup.LayoutParams(webView.width, webView.height)
        } else {
            webView.layoutParams
        }
        val placeholder = View(webView.context)
        this.placeholder = placeholder
        // Saved so restoreWebView can put the web view back with its original params.
        webViewParams = webView.layoutParams
        // The removal has to come first, because a view that still has a parent cannot become the
        // dialog's content in moveWebView.
        parent.removeView(webView)
        parent.addView(placeholder, index, placeholderParams)
        // Records which component started the fullscreen flow. restoreWebView clears it again.
        nativeFunctionsController.setMovingFullscreenSourceComponent(message.sender)
        advance(message, nativeFunctionsController)
    }

    override fun moveWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        val activity = webView?.context?.findActivity()
        if (activity == null) {
            respond(false, message, nativeFunctionsController)
            return
        }
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            // Not cancelable, so back presses cannot dismiss it; only replaceOverlay does.
            setCancelable(false)
            setContentView(webView)
            show()
        }
        advance(message, nativeFunctionsController)
    }

    override fun replaceOverlay(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        (webView?.parent as? ViewGroup)?.removeView(webView)
        // The web view was detached from the dialog's content just above, so restoreWebView can
        // add it to the original parent.
        dialog?.dismiss()
        dialog = null
        advance(message, nativeFunctionsController)
    }

    override fun restoreWebView(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val webView = message.wrapper?.webView
        val placeholder = placeholder
        val parent = placeholder?.parent as? ViewGroup
        if (webView == null || parent == null) {
            respond(false, message, nativeFunctionsController)
            return
        }
        // The web view takes the placeholder's index, so the sibling order matches the order
        // before replaceWebView.
        val index = parent.indexOfChild(placeholder)
        parent.removeView(placeholder)
        parent.addView(webView, index, webViewParams)
        this.placeholder = null
        webViewParams = null
        nativeFunctionsController.setMovingFullscreenSourceComponent(null)
        advance(message, nativeFunctionsController)
    }

    /**
     * Shared success path for every step: it advances the state first and then answers true.
     */
    private fun advance(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        nativeFunctionsController.moveToSuccessiveState(message)
        respond(true, message, nativeFunctionsController)
    }
}
