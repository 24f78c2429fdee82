package com.selviren.mobile.sdk.core.natives

import android.view.View
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * The components of the checkout view.
 */
internal class CheckoutComponents(
    componentRef: WeakReference<out View?>,
    webViewRef: WeakReference<out WebView?>
) : ComponentsHolder(componentRef, webViewRef)
