/*
 * Intercepts WebView resource requests and answers bridge calls from the PGW page with native JSON
 * responses instead of network loads. handleBridgeRequest requires the bridge marker and a passing
 * isValidOrigin check. It then dispatches on the path segment to the abstract hooks, which
 * subclasses implement using the protected JSON builders. Anything not answered falls through to
 * the base client.
 */
package com.selviren.mobile.sdk.core.webview.clients.pgw

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.selviren.mobile.sdk.core.communication.PgwCardScanEnabledResponse
import com.selviren.mobile.sdk.core.communication.PgwCardScanResponse
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.util.ParserUtil
import com.selviren.mobile.sdk.core.webview.clients.BaseWebViewClient

/**
 * Web client that bridges card scanning requests from the PGW web view to the native side.
 * @param parentComponent The parent component of this client.
 */
internal abstract class PgwWebViewClient(parentComponent: SdkComponent?) : BaseWebViewClient(parentComponent) {

    /**
     * A host passes if it equals an entry or ends with "." plus the entry. For example,
     * "pay.selviren.com" passes, but "evilklarna.com" does not.
     */
    internal val allowedDomains = arrayOf("selviren.com", "klarna.net", "klarnacdn.net")

    /**
     * Intercept every request made by the PGW WebView and check if it should be bridged to the native side.
     * @param view The PGW WebView that is requesting the resource.
     * @param url URL that the PGW WebView is loading.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // No request is passed, so isValidOrigin returns false and this override always falls
        // through to the base implementation; only the request-based override can answer bridge
        // calls.
        val intercepted = handleBridgeRequest(url, null)
        return intercepted ?: super.shouldInterceptRequest(view, url)
    }

    @Suppress("DEPRECATION")
    private fun handleBridgeRequest(url: String?, request: WebResourceRequest?): WebResourceResponse? {
        // Any exception while parsing or dispatching is logged and reported as an analytics error,
        // and null lets the WebView load the request normally.
        return try {
            val uri = Uri.parse(url)
            // The marker is matched anywhere in the full URL string, not only in the host.
            if (url?.contains(PgwConstants.bridgeHostMarker) == true) {
                if (isValidOrigin(request, uri)) {
                    return when {
                        uri.pathSegments.contains(PgwConstants.scanCardNoAndExpirationPath) -> {
                            cardScanResponse(uri.getQueryParameter(PgwConstants.idParameter))
                        }
                        uri.pathSegments.contains(PgwConstants.cardScanningEnabledPath) -> {
                            cardScanningEnabledResponse(uri.getQueryParameter(PgwConstants.idParameter))
                        }
                        else -> null
                    }
                }
            }
            null
        } catch (e: Throwable) {
            val exceptionMessage = "Failed to parse url for pgw, exception: ${e.message}"
            logDebug(exceptionMessage)
            sendAnalyticsEvent(createErrorEvent("failedToProcessCardScanning", exceptionMessage))
            null
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        val intercepted = handleBridgeRequest(url, request)
        return intercepted ?: super.shouldInterceptRequest(view, request)
    }

    /**
     * Accepts a call only if the Referer header parses to an https URI whose host is on
     * allowedDomains, and, when the origin parameter yields a URI, that origin meets the same
     * rules.
     */
    private fun isValidOrigin(request: WebResourceRequest? = null, uri: Uri): Boolean {
        if (request == null) {
            // Without a request there is no referer header to verify
            return false
        }
        return try {
            val hosts = mutableListOf<String>()

            // If parsing throws, the null result rejects the call on the next line.
            val referringUri = try {
                Uri.parse(request.requestHeaders[PgwConstants.refererHeader])
            } catch (t: Throwable) {
                null
            }
            referringUri ?: return false
            val referringHost = referringUri.host
            if (referringHost == null || !isHttpsUri(referringUri)) {
                return false
            }
            hosts.add(referringHost)
            // If parsing the origin throws, only the referer host decides; a parsed origin with no
            // host or another scheme rejects the call.
            val originUri = try {
                Uri.parse(uri.getQueryParameter(PgwConstants.originParameter))
            } catch (t: Throwable) {
                null
            }
            if (originUri != null) {
                val originHost = originUri.host
                if (originHost == null || !isHttpsUri(originUri)) {
                    return false
                }
                hosts.add(originHost)
            }
            if (hosts.size == 0) {
                return false
            }
            return when {
                // Every collected host must equal an allowed domain or be a subdomain of one;
                // referer pay.selviren.com with origin cdn.klarnacdn.net passes, while origin
                // selviren.com.example.org fails.
                hosts.all { host -> allowedDomains.any { domain -> host == domain || host.endsWith(".$domain") } } -> true
                else -> false
            }
        } catch (e: Throwable) {
            val exceptionMessage = "Failed to parse the origin url in pgw request, exception: ${e.message}"
            logDebug(exceptionMessage)
            sendAnalyticsEvent(createErrorEvent("failedToParseOriginCardScanning", exceptionMessage))
            false
        }
    }

    private fun isHttpsUri(uri: Uri?): Boolean {
        return uri?.scheme == PgwConstants.httpsScheme
    }

    /**
     * Serializes the id and enabled flag as JSON into the reply the page receives; a serialization
     * failure is reported and yields null.
     */
    protected fun createCardScanEnabledResponse(id: String?, enabled: Boolean): WebResourceResponse? {
        return try {
            val cardScanEnabledResponse = PgwCardScanEnabledResponse(id, enabled)
            val content = ParserUtil.toJsonString(cardScanEnabledResponse)
            val inputStream = content.byteInputStream()
            WebResourceResponse("application/json", "utf-8", inputStream)
        } catch (e: Throwable) {
            val exceptionMessage = "Failed to create card scan enabled response, exception: ${e.message}"
            logDebug(exceptionMessage)
            sendAnalyticsEvent(createErrorEvent("failedToCheckIfCardScanningIsSupported", exceptionMessage))
            null
        }
    }

    protected fun createCardScanResponse(id: String?, response: PgwCardScanResponse?): WebResourceResponse? {
        // The caller's object gets the request id written into it before serialization, so the
        // reply echoes the id the page sent.
        response?.id = id
        return try {
            // With no scan result, a reply carrying only the id and null fields is sent.
            val cardScanResponseObject = response ?: PgwCardScanResponse(id, null, null, null, null)
            val content = ParserUtil.toJsonString(cardScanResponseObject)
            val inputStream = content.byteInputStream()
            WebResourceResponse("application/json", "utf-8", inputStream)
        } catch (e: Throwable) {
            val exceptionMessage = "Failed to create card scanning response, exception: ${e.message}"
            logDebug(exceptionMessage)
            sendAnalyticsEvent(createErrorEvent("failedToProcessCardScanning", exceptionMessage))
            null
        }
    }

    /**
     * Each hook receives the id query parameter, possibly null; returning null lets the request
     * load normally.
     */
    abstract fun cardScanResponse(id: String?): WebResourceResponse?
    abstract fun cardScanningEnabledResponse(id: String?): WebResourceResponse?
}
