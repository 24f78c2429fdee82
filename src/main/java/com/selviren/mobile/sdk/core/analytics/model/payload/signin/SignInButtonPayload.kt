package com.selviren.mobile.sdk.core.analytics.model.payload.signin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.signin.KlarnaSignInButton
import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload
import com.selviren.mobile.sdk.core.util.instanceIdentifier

/**
 * A class representing the effective runtime values of a [KlarnaSignInButton] for use in analytics events.
 */
internal data class SignInButtonPayload(
    val buttonTheme: KlarnaButtonTheme?,
    val buttonShape: KlarnaButtonShape?,
    val buttonLabel: KlarnaButtonLabel?,
    val locale: String?,
    val windowClassName: String?,
    val instanceId: String?
) : AnalyticsPayload {

    companion object {
        /**
         * A null button yields a payload whose fields are all null.
         */
        fun create(
            signInButton: KlarnaSignInButton?
        ): SignInButtonPayload {
            val buttonTheme: KlarnaButtonTheme? = signInButton?.buttonTheme
            val buttonShape: KlarnaButtonShape? = signInButton?.buttonShape
            val buttonLabel: KlarnaButtonLabel? = signInButton?.buttonLabel
            val locale: String? = signInButton?.locale

            // Extract the activity context from button
            var context: Context? = signInButton?.context
            var activity: Activity? = null

            // Walk down the ContextWrapper chain through baseContext until an Activity turns up. A
            // plain Context that is not a wrapper ends the search.
            while (context != null && context is ContextWrapper) {
                if (context is Activity) {
                    activity = context
                    break
                }
                val wrapper: ContextWrapper = context
                // A wrapper whose base context is itself would otherwise make this loop run
                // forever.
                if (context == wrapper.baseContext) {
                    break
                }
                context = wrapper.baseContext
            }
            // Stays null when the button is null or no Activity sits in its context chain, for
            // example an application context.
            val windowClassName = activity?.javaClass?.name
            val instanceId = signInButton?.instanceIdentifier()
            return SignInButtonPayload(
                buttonTheme = buttonTheme,
                buttonShape = buttonShape,
                buttonLabel = buttonLabel,
                locale = locale,
                windowClassName = windowClassName,
                instanceId = instanceId
            )
        }
    }

    /**
     * The type of the analytics event.
     */
    override val type = "signInButton"

    /**
     * Adapts this [SignInButtonPayload] to a HashMap for use in an analytics event.
     *
     * @return A HashMap representing this [SignInButtonPayload], with keys and values ready to be sent in an analytics event.
     */
    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf<String, String?>().apply {
            // Enums are sent by their constant name, and a null enum is sent as null.
            put("buttonTheme", buttonTheme?.name)
            put("buttonShape", buttonShape?.name)
            put("buttonLabel", buttonLabel?.name)
            put("locale", locale)
            put("windowClassName", windowClassName)
            put("instanceId", instanceId)
        }
    }
}
