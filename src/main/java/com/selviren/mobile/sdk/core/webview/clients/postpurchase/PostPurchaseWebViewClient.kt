package com.selviren.mobile.sdk.core.webview.clients.postpurchase

import android.webkit.WebView
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.webview.clients.BaseWebViewClient

/**
 * Custom webView client to check for successful page load.
 * @property commonSDKController The controller for a web view instance.
 */
internal class PostPurchaseWebViewClient(
    commonSDKController: CommonSDKController
) : BaseWebViewClient(commonSDKController) {

    /**
     * Held weakly so this client never keeps the controller alive; it reads null once the
     * controller has been collected.
     */
    val commonSDKController: CommonSDKController? by WeakReferenceDelegate(commonSDKController)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The page-loaded callback is skipped when the controller is gone; a null view here throws
        // because of the non-null assertion.
        commonSDKController?.handlePageFinished(view!!)
    }
}
