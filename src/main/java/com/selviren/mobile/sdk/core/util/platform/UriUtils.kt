package com.selviren.mobile.sdk.core.util.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.URLUtil
import android.webkit.WebView
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.Availability
import java.net.URISyntaxException

/**
 * A utility class for validating and opening urls
 */
object UriUtils {

    /**
     * Convert uri string to an activity intent
     *
     * @param uriString The uri to be converted
     * @param mimeType The mimetype to be set in the intent
     * @return The intent built from the uri
     * @throws URISyntaxException if the uri could not be parsed
     */
    @Throws(URISyntaxException::class)
    private fun buildIntent(uriString: String, mimeType: String?): Intent {
        // URI_INTENT_SCHEME also parses "intent:" uris, so extras such as browser_fallback_url end
        // up on the returned intent.
        val intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME)
        // Only activities that declare the browsable category can match this intent.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing component and selector drops any explicit target the uri named, so resolution
        // goes by action, data and category only.
        intent.component = null
        intent.selector = null
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // setTypeAndNormalize clears the data, so when a uri is present both must be set together
        // to keep it. Normalizing lowercases the type, e.g. "Text/HTML" becomes "text/html".
        if (mimeType != null) {
            intent.data?.let { uri ->
                intent.setDataAndTypeAndNormalize(uri, mimeType)
            } ?: kotlin.run {
                intent.setTypeAndNormalize(mimeType)
                return@run
            }
        }

        return intent
    }

    /**
     * Returns the availability of the url
     *
     * @param component The SdkComponent for analytics
     * @param context Current Activity
     * @param uriString The uri to be checked
     * @param mimeType The mimetype to be set in the intent
     * @param uriSyntaxError Analytics event name for URISyntaxException handling
     * @return [Availability] of the url, UNCERTAIN if the uri could not be parsed.
     */
    @SuppressWarnings("SwallowedException")
    fun checkAvailability(
        component: SdkComponent?,
        context: Context,
        uriString: String,
        mimeType: String?,
        uriSyntaxError: String
    ): Availability {
        // A parse failure gives UNCERTAIN rather than an unavailable result, since nothing was
        // resolved.
        return try {
            IntentUtils.resolveAvailability(context, buildIntent(uriString, mimeType))
        } catch (ex: URISyntaxException) {
            val message = "URISyntaxException was thrown when trying to resolve url: ${ex.message}"
            logError("$message\nurl: $uriString")
            component.sendAnalyticsEvent(
                createErrorEvent(uriSyntaxError, message)
                    .withParams(mapOf("url" to uriString))
            )
            Availability.UNCERTAIN
        } catch (throwable: Throwable) {
            logError("Failed to parse uri when trying to resolve url ($uriString). error: ${throwable.message}")
            Availability.UNCERTAIN
        }
    }

    /**
     * Opens the url
     *
     * @param component The SdkComponent for analytics
     * @param context Current Activity
     * @param uriString The uri to be checked
     * @param mimeType The mimetype to be set in the intent
     * @param view The current webView which is redirected in case a fallback url is provided in the intent
     * @param appNotFoundError Analytics event name for ActivityNotFoundException handling
     * @param uriSyntaxError Analytics event name for URISyntaxException handling
     * @param callback optional callback with hooks for the uri opening result
     * @return Boolean indicating if the uri could be open
     */
    fun openUri(
        component: SdkComponent?,
        context: Context,
        uriString: String,
        mimeType: String? = null,
        view: WebView?,
        appNotFoundError: String,
        uriSyntaxError: String,
        callback: UriStartActivityCallback? = null
    ): Boolean {

        // If parsing fails, no fallback is tried and the result is false.
        val intent = try {
            buildIntent(uriString, mimeType)
        } catch (ex: URISyntaxException) {
            val message = "URISyntaxException was thrown when trying to resolve url: ${ex.message}"
            logError("$message\nurl: $uriString")
            component.sendAnalyticsEvent(
                createErrorEvent(uriSyntaxError, message)
                    .withParams(mapOf("url" to uriString))
            )
            return false
        } catch (throwable: Throwable) {
            logError("Failed to parse uri when trying to resolve url ($uriString). error: ${throwable.message}")
            return false
        }

        // A false return or a thrown exception both fall through to the fallbacks below.
        try {
            if (IntentUtils.startActivity(context, component, intent, false)) {
                callback?.startedActivity()
                return true
            }
        } catch (exception: ActivityNotFoundException) {
            val message = "ActivityNotFoundException was thrown when trying to resolve url." +
                " error: ${exception.message}"
            logError("$message\nurl: $uriString")
            component.sendAnalyticsEvent(
                createErrorEvent(appNotFoundError, message)
                    .withParams(mapOf("url" to uriString))
            )
        } catch (error: Throwable) {
            logError("Failed to open external activity when trying to resolve url ($uriString). error: ${error.message}")
        }

        // The browser fallback needs a web view to load into; without one, only the app market
        // step is left.
        view?.let {
            if (intent.hasExtra("browser_fallback_url")) {
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                // Only a web address is loaded; a script or local-file address is not.
                if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                    it.loadUrl(fallbackUrl)
                    callback?.loadedBrowserFallbackUrl(fallbackUrl)
                    return true
                }
            }
        }

        // Any uri containing that scheme text maps to the fixed package. Other uris use the
        // package named in the intent, which may be null.
        val packageName: String? = when {
            uriString.contains("bankid://") -> "com.bankid.bus"
            else -> intent.`package`
        }
        // With no usable package there is nowhere left to send the user, so the result is false.
        if (!packageName.isNullOrBlank()) {
            val status = openAppMarket(context, component, packageName)
            // The callback fires even when opening the market failed; the status is returned
            // separately.
            callback?.openedAppMarket(packageName)
            return status
        }
        return false
    }

    /**
     * At most one hook fires per openUri call, matching the branch that ended it.
     */
    interface UriStartActivityCallback {

        fun startedActivity()
        fun loadedBrowserFallbackUrl(fallbackUrl: String)
        fun openedAppMarket(packageName: String)
    }
}
