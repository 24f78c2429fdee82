package com.selviren.mobile.sdk.core.util.platform

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView

/**
 * Evaluates [script] in the page; from another thread it is posted to the main thread, where the
 * WebView must be used. [resultCallback] gets the script's result.
 */
internal fun WebView.evaluateScript(script: String, resultCallback: ValueCallback<String>?) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        evaluateJavascript(script, resultCallback)
    } else {
        // A posted script runs after this returns, queued behind earlier posts on the main thread.
        Handler(Looper.getMainLooper()).post { evaluateJavascript(script, resultCallback) }
    }
}
