package com.selviren.mobile.sdk.core.webview.clients

import android.webkit.WebViewClient
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * The base of the SDK's web view clients, placed in the component tree under [parentComponent].
 */
internal abstract class BaseWebViewClient(parentComponent: SdkComponent?) : WebViewClient(), SdkComponent {

    /**
     * Held weakly, so this client does not keep its parent component alive.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)
}
