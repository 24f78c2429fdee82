package com.selviren.mobile.sdk.core.natives

import android.view.View
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * The view of a product and the web view it runs in, as the delegates reach them. Both are held
 * weakly, so they never keep the view or the web view alive.
 */
internal abstract class ComponentsHolder(
    private val componentRef: WeakReference<out View?>,
    private val webViewRef: WeakReference<out WebView?>
) {

    /**
     * Null once the view is collected, so check it on every read instead of keeping the result.
     */
    val component: View? get() = componentRef.get()

    val webView: WebView? get() = webViewRef.get()
}
