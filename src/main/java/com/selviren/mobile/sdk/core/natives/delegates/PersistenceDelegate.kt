/*
 * Keeps page values in a private SharedPreferences file of the application context, so they
 * outlive the web view. A set message gets no reply; a get message is answered with the key and
 * its stored value.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import android.content.Context
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Stores the page's values on the device and reads them back: "persistenceSet" stores "value"
 * under "key", "persistenceGet" answers with the "value" stored under "key".
 */
internal class PersistenceDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean =
        message.action == PERSISTENCE_SET || message.action == PERSISTENCE_GET

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Without a web view context or a "key" param the message is dropped, so a get then gets
        // no answer at all.
        val context = message.wrapper?.webView?.context ?: return
        val key = message.params["key"] ?: return
        val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        if (message.action == PERSISTENCE_SET) {
            // A missing "value" stores null, which for SharedPreferences removes the key. apply
            // writes to disk asynchronously.
            preferences.edit().putString(key, message.params["value"]).apply()
        } else {
            // A key that was never set, or was removed, is answered with a null value.
            nativeFunctionsController.respond(message, mapOf("key" to key, "value" to preferences.getString(key, null)))
        }
    }

    private companion object {
        const val PERSISTENCE_SET = "persistenceSet"
        const val PERSISTENCE_GET = "persistenceGet"
        const val PREFERENCES_NAME = "com.selviren.mobile.sdk.persistence"
    }
}
