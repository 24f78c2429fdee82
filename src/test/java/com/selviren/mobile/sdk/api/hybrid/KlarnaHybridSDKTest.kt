/*
 * Tests the hybrid SDK on a web view the merchant owns. addWebView installs a JavaScript
 * interface, and messages the page posts through it go either to the merchant's event callback or,
 * for fullscreen steps, to the fullscreen callback. For fullscreen steps, the SDK sends its
 * scripted answer to the page only after the callback's completion runs. The fullscreen state
 * advances only after a completion, so the order of messages matters. A second test writes a
 * config file into the application's files directory and checks URLs against its wildcard
 * blacklist.
 */
package com.selviren.mobile.sdk.api.hybrid

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaHybridSDKTest {

    /**
     * Records each callback as one string, so a test checks both order and contents in a single
     * list.
     */
    private val calls = mutableListOf<String>()
    /**
     * Holds the completion handed to the latest fullscreen step; the test runs it to let the SDK
     * answer the page.
     */
    private var completion: OnCompletion? = null

    // The SDK holds the merchant's callbacks weakly, so the merchant (here the test) keeps them.
    private val eventCallback = object : KlarnaEventCallback {
        override fun onEvent(view: View, eventName: String, params: Map<String, Any>) {
            calls += "$eventName $params"
        }
        override fun onErrorOccurred(view: View, error: KlarnaMobileSDKError) {
            calls += error.name
        }
    }
    /**
     * Each step records its name and keeps its completion instead of running it, so the test
     * decides when the step finishes.
     */
    private val fullscreenEventCallback = object : KlarnaFullscreenEventCallback {
        private fun step(name: String, completion: OnCompletion) {
            calls += name
            this@KlarnaHybridSDKTest.completion = completion
        }
        override fun willShowFullscreenContent(webView: WebView, completion: OnCompletion) = step("willShow", completion)
        override fun didShowFullscreenContent(webView: WebView, completion: OnCompletion) = step("didShow", completion)
        override fun willHideFullscreenContent(webView: WebView, completion: OnCompletion) = step("willHide", completion)
        override fun didHideFullscreenContent(webView: WebView, completion: OnCompletion) = step("didHide", completion)
    }

    /** Posts a message as the page in [webView] does, through the interface the SDK installed. */
    private fun post(webView: WebView, action: String, params: String) {
        // The interface is looked up by the name the SDK registered. The message id is m- plus the
        // action, which the SDK echoes in its answer.
        val handler = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler")
        handler.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(
            handler,
            """{"action":"$action","sender":"KP","component":"Native","message":"m-$action","params":$params}"""
        )
        // Runs the work the hook queued on the main thread, so the callbacks have fired by the
        // time post returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pageInTheMerchantsWebViewReachesTheMerchantsCallbacks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity).also { activity.setContentView(it) }
        val hybridSDK = KlarnaHybridSDK(eventCallback, fullscreenEventCallback)
        hybridSDK.addWebView(webView)

        post(webView, "merchantEvent", """{"eventName":"shippingChanged","zip":"12345"}""")
        // The eventName is taken out and the other params stay in the map, so only zip=12345
        // reaches the callback.
        assertEquals(listOf("shippingChanged {zip=12345}"), calls)

        // The page waits for its answer until the merchant completes the step.
        post(webView, "fullscreenReplaceWebView", "{}")
        assertEquals("willShow", calls.last())
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        // Running the completion makes the SDK answer with the action name plus Response, the
        // original message id and success true.
        completion!!.run()
        val script = shadowOf(webView).lastEvaluatedJavascript!!
        assertTrue(script, script.startsWith("window.postMessage({\"action\":\"fullscreenReplaceWebViewResponse\""))
        assertTrue(script, script.contains("\"message\":\"m-fullscreenReplaceWebView\",\"params\":{\"success\":\"true\"}"))

        // Completed, the state moved on: the next step reaches the merchant.
        post(webView, "fullscreenMoveWebView", "{}")
        assertEquals("didShow", calls.last())

        // The hybrid SDK's component is the merchant's web view, which is on screen.
        post(webView, "componentStatus", "{}")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript!!.contains("\"params\":{\"isShown\":\"true\"}"))

        // Releasing removes the interface from the web view, so later page messages have no hook
        // to reach.
        hybridSDK.releaseWebView(webView)
        assertNull(shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler"))
    }

    @Test
    fun urlMatchingAWildcardPatternOfTheConfigsBlacklistIsBlacklisted() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK reads its config from this application's files directory, so the application is
        // set before the file is written and before the SDK is built.
        KlarnaMobileSDKCommon.application = app
        // The config holds one blacklist pattern in which each star stands for any text.
        File(app.filesDir, KlarnaAssetName.Config.fileName).writeText(
            """{"configuration":{"featureToggles":{"blacklistUrls":["https://*.blocked.example/*"]}}}"""
        )
        // Both callbacks are null, since checking URLs uses neither.
        val hybridSDK = KlarnaHybridSDK(null, null)

        // pay.blocked.example/checkout fits the pattern, with pay for the first star and checkout
        // for the second; shop.example has a different host, so it does not.
        assertTrue(hybridSDK.isUrlBlacklisted("https://pay.blocked.example/checkout"))
        assertFalse(hybridSDK.isUrlBlacklisted("https://shop.example/checkout"))
    }
}
