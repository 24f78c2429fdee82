package com.selviren.mobile.sdk.core.webview.clients.checkout

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebChromeClient

/**
 * WebChromeClient for the checkout view
 */
internal class CheckoutWebChromeClient internal constructor(parentComponent: SdkComponent) :
    BaseComponentWebChromeClient(parentComponent)
