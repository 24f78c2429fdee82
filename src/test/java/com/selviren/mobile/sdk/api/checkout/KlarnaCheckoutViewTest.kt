package com.selviren.mobile.sdk.api.checkout

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaCheckoutViewTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh activity, view and
     * pair of lists.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val events = mutableListOf<KlarnaProductEvent>()
    private val errors = mutableListOf<KlarnaMobileSDKError>()

    /**
     * The handler only records calls, so the assertions read the events and errors lists after the
     * view has acted.
     */
    private val view = KlarnaCheckoutView(activity, eventHandler = object : KlarnaEventHandler {
        override fun onEvent(component: KlarnaComponent, event: KlarnaProductEvent) { events += event }
        override fun onError(component: KlarnaComponent, error: KlarnaMobileSDKError) { errors += error }
    }).also { activity.setContentView(it) }

    @Test
    fun snippetIsShownSuspendReachesThePageAndPageEventsReachTheMerchant() {
        view.setSnippet("<div id=\"checkout\"></div>")
        // The web view is taken as the view's first child; the cast fails if anything else sits at
        // index 0.
        val webView = view.getChildAt(0) as WebView
        val load = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("<div id=\"checkout\"></div>", load.data)
        // The base URL resource is formatted with 0 and the trailing 0 is dropped to get its fixed
        // prefix. The loaded URL must be that prefix followed by digits only; for example, prefix
        // plus 42 matches but prefix plus x42 does not.
        val base = activity.getString(R.string.checkout_base_url, 0L).removeSuffix("0")
        assertTrue(load.baseUrl, load.baseUrl.matches(Regex(Regex.escape(base) + "\\d+")))

        view.suspend()
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("window.postMessage({\"action\":\"actionToComponent\""))
        assertTrue(script, script.contains("\"component\":\"KCO\"") && script.contains("\"actionType\":\"suspend\""))

        // The page posts an event for the merchant through the interface the SDK registered.
        val hook = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler")
        // The WebView calls it past Java access checks; the class is private to the SDK.
        hook.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(
            hook,
            """{"action":"merchantEvent","sender":"KCO","component":"Native","message":"e-1",
               "params":{"eventName":"checkout-complete","orderId":"o-7"}}"""
        )
        // Runs the work that the hook queued on the main thread, so the handler has been called
        // before the event list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The eventName becomes the event's action, the remaining params become its params map,
        // and the event carries the view's products.
        assertEquals("checkout-complete", events.single().action)
        assertEquals(mapOf("orderId" to "o-7"), events.single().params)
        assertEquals(view.products, events.single().product)
    }

    @Test
    fun linkToAnAppNoOneHasFallsBackOnlyToAWebAddress() {
        view.setSnippet("<div id=\"checkout\"></div>")
        val webView = view.getChildAt(0) as WebView
        // No installed app takes the links below.
        shadowOf(activity.application).checkActivities(true)
        // The test calls the client directly, the way the web view would for a navigation inside
        // the page.
        val client = shadowOf(webView).webViewClient
        // The intent URL names an app that nothing handles, so the browser_fallback_url extra is
        // URL-decoded and loaded instead.
        client.shouldOverrideUrlLoading(webView, "intent://pay#Intent;scheme=bankapp;S.browser_fallback_url=https%3A%2F%2Fbank.example%2Fpay;end")
        assertEquals("https://bank.example/pay", shadowOf(webView).lastLoadedUrl)
        // Here the fallback is a javascript: URL. It is not loaded, so the last loaded URL is
        // still the earlier https one.
        client.shouldOverrideUrlLoading(webView, "intent://pay#Intent;scheme=bankapp;S.browser_fallback_url=javascript%3Aalert(1);end")
        assertEquals("https://bank.example/pay", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun refusedReturnUrlReachesOnErrorAndKeepsTheOldValue() {
        // The first value is accepted. The second has no scheme, so it is reported as
        // InvalidReturnUrlError through onError without throwing, and the property keeps the first
        // value.
        view.returnURL = "myapp://return"
        view.returnURL = "no scheme"
        assertEquals("InvalidReturnUrlError", errors.single().name)
        assertEquals("myapp://return", view.returnURL)
    }
}
