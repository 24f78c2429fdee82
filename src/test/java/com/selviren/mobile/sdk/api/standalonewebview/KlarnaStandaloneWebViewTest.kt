/*
 * Robolectric tests of the standalone web view wrapper, where a shadow of WebView records every
 * script evaluated in the page. Each test builds the view on an activity that has been set up,
 * then plays a full page load through the shadow's client callbacks. The tests then check the
 * merchant's client callback, the load progress, when user scripts are injected and the event
 * posted to the page. The second test checks that reserved JavaScript interface names can be
 * neither replaced nor removed. It also checks that a duplicate user script runs once, at its own
 * injection time.
 */
package com.selviren.mobile.sdk.api.standalonewebview

import android.app.Activity
import android.os.Looper.getMainLooper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaUserScriptInjectionTime.OnPageFinished
import com.selviren.mobile.sdk.api.standalonewebview.KlarnaUserScriptInjectionTime.OnPageStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * The Config shadow list makes every WebView in these tests use the recording shadow, which is why
 * page() can extract it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KlarnaStandaloneWebViewTest.ScriptRecordingWebView::class])
class KlarnaStandaloneWebViewTest {

    /**
     * The page's side: every script the SDK evaluates in it, in order.
     */
    @Implements(WebView::class)
    class ScriptRecordingWebView : ShadowWebView() {
        /**
         * Grows over the whole life of the view and is never cleared, so later assertions take the
         * last entry or filter and count.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Calling super keeps ShadowWebView's own bookkeeping, such as
            // lastEvaluatedJavascript, which the first test reads.
            super.evaluateJavascript(script, callback)
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so views can be attached to it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Relies on the wrapped WebView being child 0 of the wrapper.
     */
    private fun KlarnaStandaloneWebView.page(): ScriptRecordingWebView = Shadow.extract(getChildAt(0))

    /** Loads [url] and plays the page's load: started, progress, finished. */
    private fun KlarnaStandaloneWebView.loadPage(url: String) {
        // Arms the shadow so that the next loadUrl plays onPageStarted, progress and
        // onPageFinished; arming it after loadUrl would play nothing for this load.
        page().performSuccessfulPageLoadClientCallbacks()
        loadUrl(url)
        // Runs the work posted to the main looper, so callbacks and evaluated scripts are in place
        // before the caller asserts.
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun loadsPageRunsFinishedScriptCallsMerchantAndSendsEvent() {
        val page = "https://shop.example/cart"
        val finished = mutableListOf<Pair<KlarnaStandaloneWebView?, String?>>()
        val client = object : KlarnaStandaloneWebViewClient {
            override fun onPageFinished(view: KlarnaStandaloneWebView?, url: String?) {
                finished += view to url
            }
        }
        val view = KlarnaStandaloneWebView(activity, webViewClient = client)
        activity.setContentView(view)
        // Added before the load, so it runs when this load finishes.
        view.addUserScript(KlarnaUserScript("window.cartShown = true;", OnPageFinished))

        view.loadPage(page)
        assertEquals(page, view.page().lastLoadedUrl)
        assertEquals("window.cartShown = true;", view.page().scripts.last())
        assertEquals(listOf(view to page), finished)
        // The simulated load reports full progress.
        assertEquals(100, view.progress)

        view.sendEvent(KlarnaProductEvent("cartUpdated", setOf(KlarnaProduct.KLARNA_CHECKOUT), mapOf("total" to 10), null))
        val posted = view.page().lastEvaluatedJavascript
        // Product events reach the page as a window.postMessage script that carries a
        // "productEvent" marker.
        assertTrue(posted, posted.startsWith("window.postMessage(") && "\"productEvent\"" in posted)
        // Param values arrive as strings: the integer 10 is posted as "10".
        assertTrue(posted, "\"eventName\":\"cartUpdated\"" in posted && "\"total\":\"10\"" in posted)
        // The getter hands back the merchant's own client object.
        assertSame(client, view.getWebViewClient())
    }

    @Test
    fun reservedInterfacesAreRefusedAndScriptsRunOnceByInjectionTime() {
        val view = KlarnaStandaloneWebView(activity)
        val page = view.page()
        // The SDK installs this bridge when the view is created, before any merchant call.
        val bridge = page.getJavascriptInterface("KlarnaNativeHookMessageHandler")
        assertNotNull(bridge)
        val merchantObject = Any()
        // Adding under a reserved name and removing another reserved name are both ignored, while
        // the non-reserved "shop" passes through.
        view.addJavascriptInterface(merchantObject, "KlarnaNativeHookMessageHandler")
        view.removeJavascriptInterface("__KlarnaInAppSDKInfoGetter")
        view.addJavascriptInterface(merchantObject, "shop")
        assertSame(bridge, page.getJavascriptInterface("KlarnaNativeHookMessageHandler"))
        assertNotNull(page.getJavascriptInterface("__KlarnaInAppSDKInfoGetter"))
        assertSame(merchantObject, page.getJavascriptInterface("shop"))

        val userScripts = listOf("finished();", "started();")
        view.addUserScript(KlarnaUserScript("finished();", OnPageFinished))
        view.addUserScript(KlarnaUserScript("started();", OnPageStarted))
        // A duplicate of the first script.
        view.addUserScript(KlarnaUserScript("finished();", OnPageFinished))
        view.loadPage("https://shop.example/")
        // Filtered because the SDK evaluates its own scripts too; started() comes first even
        // though it was added second, and the duplicate finished() runs once.
        assertEquals(listOf("started();", "finished();"), page.scripts.filter { it in userScripts })

        view.removeAllUserScripts()
        view.loadPage("https://shop.example/next")
        // Still two, the started and finished runs from the first load: after removeAllUserScripts
        // the second load injects none.
        assertEquals(2, page.scripts.count { it in userScripts })
    }
}
