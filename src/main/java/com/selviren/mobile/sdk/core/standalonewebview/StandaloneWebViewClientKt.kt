package com.selviren.mobile.sdk.core.standalonewebview

import android.webkit.WebView

internal fun WebView.setClient(client: StandaloneWebViewClient) {
    // Both clients come from one StandaloneWebViewClient, sharing scripts and merchant.
    setWebViewClient(client.getWebViewClient())
    webChromeClient = client.getChromeClient()
}
