package com.selviren.mobile.sdk.core.natives.browser

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.delegates.ActivityResultFragment
import com.selviren.mobile.sdk.core.natives.delegates.findActivity
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Opens urls in a custom tab through [KlarnaCustomTabActivity], which hands the returning redirect
 * back as its result. With an activity result listener and a hosting FragmentActivity, that result
 * reaches the listener.
 *
 * @param activityResultListener held weakly, so its owner must keep its own reference
 */
class SandboxBrowserController(
    parentComponent: SdkComponent,
    activityResultListener: ActivityResultFragment.ActivityResultFragmentListener? = null
) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Held weakly; once the listener is collected, the tab starts without delivering a result.
     */
    private val activityResultListener: ActivityResultFragment.ActivityResultFragmentListener?
        by WeakReferenceDelegate(activityResultListener)

    /**
     * Opens [authorizationUrl] in a custom tab. Unless [allowBrowserSelection], the tab is the
     * default browser's. Returns whether the tab was started.
     */
    fun openCustomTabs(context: Context, authorizationUrl: String, allowBrowserSelection: Boolean): Boolean {
        return try {
            val customTabIntent = Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl))
                // The session extra, even empty, asks the browser for a custom tab.
                .putExtras(Bundle().apply { putBinder(EXTRA_SESSION, null) })
            if (!allowBrowserSelection) {
                // Pins the default browser's package so no chooser appears. When nothing resolves,
                // the package is left unset.
                context.packageManager.resolveActivity(customTabIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    ?.activityInfo?.packageName?.let { customTabIntent.setPackage(it) }
            }
            val intent = Intent(context, KlarnaCustomTabActivity::class.java)
                .putExtra(KlarnaCustomTabActivity.KEY_LAUNCH_INTENT, customTabIntent)
            val activity = context.findActivity()
            val listener = activityResultListener
            // The result route needs both a listener and a FragmentActivity; otherwise nothing
            // receives the result.
            if (listener != null && activity is FragmentActivity) {
                ActivityResultFragment.startActivityForResult(activity, intent, listener)
            } else {
                if (activity == null) {
                    // A context that is not an activity can only start an activity in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                true
            }
        } catch (e: Throwable) {
            // Any failure, such as no app to handle the intent, returns false instead of throwing.
            logError("Failed to open $authorizationUrl in a custom tab: ${e.message}")
            false
        }
    }

    /**
     * True when the app's manifest gives [KlarnaCustomTabActivity] an intent filter that takes
     * [returnUrl], so the redirect comes back to it.
     */
    fun isRedirectUriConfigured(context: Context, returnUrl: String?): Boolean {
        if (returnUrl.isNullOrBlank()) {
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(context.packageName)
        // Matches by class name, so an intent filter on any other activity of the app does not
        // count.
        return context.packageManager.queryIntentActivities(intent, 0).any {
            it.activityInfo.name == KlarnaCustomTabActivity::class.java.name
        }
    }

    private companion object {
        const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
    }
}
