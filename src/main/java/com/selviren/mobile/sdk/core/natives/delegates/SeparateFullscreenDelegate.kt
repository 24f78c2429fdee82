/*
 * Shows the component's standalone web view in a fullscreen dialog on "fullscreenShow" and loads
 * urls into it on "fullscreenLoadUrl". Neither action replies to the page. The dialog is kept, so
 * a second show while it is visible does nothing.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import android.app.Dialog
import android.view.ViewGroup
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Shows the component's own web view, which is not part of the component's layout, in a separate
 * fullscreen dialog ("fullscreenShow"), and loads the "url" of "fullscreenLoadUrl" into it.
 */
internal class SeparateFullscreenDelegate : NativeFunctionsDelegate() {

    private var dialog: Dialog? = null

    override fun canHandleMessage(message: WebViewMessage): Boolean =
        message.action == FULLSCREEN_SHOW || message.action == FULLSCREEN_LOAD_URL

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        val components = nativeFunctionsController.commonSDKController.components
        // Both actions need the component's web view; without it the message is dropped.
        val webView = components?.webView ?: return
        if (message.action == FULLSCREEN_LOAD_URL) {
            // Loading does not need the dialog to be shown. A missing "url" does nothing.
            message.params["url"]?.let { webView.loadUrl(it) }
            return
        }
        if (dialog?.isShowing == true) {
            return
        }
        // The activity comes from the component's context, not the web view's. After it is found,
        // the web view is detached from any old parent, because dialog content must have none.
        val activity = components.component?.context?.findActivity() ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(webView)
            show()
        }
    }

    private companion object {
        const val FULLSCREEN_SHOW = "fullscreenShow"
        const val FULLSCREEN_LOAD_URL = "fullscreenLoadUrl"
    }
}
