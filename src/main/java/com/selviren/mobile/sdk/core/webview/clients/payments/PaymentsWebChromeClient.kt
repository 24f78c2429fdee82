/*
 * Declares a payments Chrome client that adds nothing of its own and passes the parent component
 * to its base class.
 */
package com.selviren.mobile.sdk.core.webview.clients.payments

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebChromeClient

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class PaymentsWebChromeClient(parentComponent: SdkComponent) : BaseComponentWebChromeClient(parentComponent)
