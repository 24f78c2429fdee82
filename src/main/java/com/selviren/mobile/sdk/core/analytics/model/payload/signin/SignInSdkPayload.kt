/*
 * Records which Activity class hosts the sign-in SDK, as the signInSdk payload. The factory takes
 * the context from the SDK's controller, unwraps ContextWrapper layers until it reaches an
 * Activity, and stores that class name. toMap returns it under one key.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.selviren.mobile.sdk.api.signin.KlarnaSignInSDK
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class SignInSdkPayload(
    val windowClassName: String?
) : AnalyticsPayload {

    private val payloadType: String = "signInSdk"

    override val type: String
        get() = payloadType

    override fun toMap(): Map<String, String?> {
        val params = mutableMapOf<String, String?>()
        params["windowClassName"] = windowClassName
        return params
    }

    companion object {

        fun fromSdk(
            sdk: KlarnaSignInSDK
        ): SignInSdkPayload {
            // If the controller or its context is missing, the search is skipped and the name
            // stays null.
            val context: Context? = sdk.controller?.context
            // Walk the wrapper chain until an Activity is found or the chain stops changing
            var activity: Activity? = null
            if (context != null) {
                var current: Context = context
                while (current is ContextWrapper) {
                    if (current is Activity) {
                        activity = current
                        break
                    }
                    // A wrapper whose base context is itself would make this loop spin forever, so
                    // the walk stops there.
                    if (current == current.baseContext) {
                        break
                    }
                    current = current.baseContext
                }
            }
            // If no Activity is reached, for example with an application context, this is null.
            // Otherwise it is the fully qualified class name, such as com.example.MainActivity.
            val windowClassName = activity?.javaClass?.name

            return SignInSdkPayload(
                windowClassName = windowClassName
            )
        }
    }
}
