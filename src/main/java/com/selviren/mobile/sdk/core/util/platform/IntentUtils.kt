package com.selviren.mobile.sdk.core.util.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.Availability

/**
 * Starts other apps' activities for the SDK.
 */
internal object IntentUtils {

    /**
     * Whether an app on the device handles [intent].
     */
    fun resolveAvailability(context: Context, intent: Intent): Availability {
        // Only default activity matches count. When nothing is found the result is UNAVAILABLE,
        // never UNCERTAIN.
        return if (intent.resolveActivity(context.packageManager) != null) {
            Availability.AVAILABLE
        } else {
            Availability.UNAVAILABLE
        }
    }

    /**
     * Starts the activity of [intent] for [component], which the log line names.
     *
     * @param checkAvailability when true, an intent no app handles is not started and false is
     * returned; when false, starting it throws
     * @return whether the activity was started
     * @throws ActivityNotFoundException when no app handles the intent and [checkAvailability] is false
     */
    fun startActivity(context: Context, component: SdkComponent?, intent: Intent, checkAvailability: Boolean): Boolean {
        // Only AVAILABLE passes, so UNCERTAIN is also treated as not startable.
        if (checkAvailability && resolveAvailability(context, intent) != Availability.AVAILABLE) {
            return false
        }
        context.startActivity(intent)
        (component ?: this).logDebug("Started activity for ${intent.data}")
        return true
    }
}

/**
 * Opens the app store's page of [packageName], in the store app or else in a browser.
 *
 * @return whether a page was opened
 */
internal fun openAppMarket(context: Context, component: SdkComponent?, packageName: String): Boolean {
    // The store app is tried first, and the web page is the fallback when no store app handles the
    // first uri.
    val storeUris = listOf("market://details?id=$packageName", "https://play.google.com/store/apps/details?id=$packageName")
    for (storeUri in storeUris) {
        // NEW_TASK lets this start from a context that is not an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A checked start, so a missing handler moves on to the next uri instead of throwing.
        if (IntentUtils.startActivity(context, component, intent, true)) return true
    }
    IntentUtils.logError("Found no app to open the store page of $packageName")
    return false
}
