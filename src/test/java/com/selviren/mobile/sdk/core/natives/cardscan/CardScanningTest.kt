/*
 * Tests card scanning end to end, plus the scanner overlay's drawing. A persisted config turns the
 * feature on, and a page message enables the card-scanning API. A bridge request is then
 * intercepted by the web view client on a separate thread, which blocks until the scanner activity
 * returns. The start activity is recreated while the scanner is open, to check that the result is
 * still delivered to it. The page's answer is the card fields, or just the request id when no card
 * comes back.
 */
package com.selviren.mobile.sdk.core.natives.cardscan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.checkout.KlarnaCheckoutView
import java.io.File
import kotlin.concurrent.thread
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class CardScanningTest {

    // The SDK's asset fetches go to this server (named in the config below) and find nothing.
    private val server = MockWebServer().apply {
        // Every request gets a 404.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        start(java.net.InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * A request to the bridge path carrying the id that the answer must echo, with a Referer from
     * the checkout origin.
     */
    private fun bridgeRequest(id: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://pay.selviren.com/pgw-in-app-sdk-bridge/scanCardNoAndExpiration?id=$id")
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Referer" to "https://pay.selviren.com/checkout")
    }

    @Test
    fun scanRequestStartsTheScannerAndThePageGetsTheCardOrNoCard() {
        val app = RuntimeEnvironment.getApplication()
        KlarnaMobileSDKCommon.application = app
        // The same loopback endpoint serves the config, initScript and messageBridge assets.
        val endpoint = """{"alternative":"alternative1","endpoint":{"protocol":"http","hostname":"127.0.0.1:${server.port}","path":"/a"}}"""
        File(app.filesDir, "config.json").writeText(
            """{"configuration":{"featureToggles":{"cardScanning":{"enabled":true}},"assets":[
               {"name":"config","urls":[$endpoint]},{"name":"initScript","urls":[$endpoint]},
               {"name":"messageBridge","urls":[$endpoint]}]}}"""
        )
        // The device reports a camera.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = KlarnaCheckoutView(activity).also { activity.setContentView(it) }
        view.setSnippet("<div id=\"checkout\"></div>")
        // The checkout view's web view is its child 0.
        val webView = view.getChildAt(0) as WebView
        // The page turns the card-scanning API feature on through the SDK's message bridge.
        val hook = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler")
        // setAccessible lets the handler's method be invoked by reflection whatever its
        // visibility.
        hook.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(
            hook,
            """{"action":"apiFeatures","sender":"KCO","component":"Native","message":"m-1","params":{"card-scanning":"1"}}"""
        )
        shadowOf(Looper.getMainLooper()).idle()
        // Read after the message is handled, so it is the client that serves the bridge request.
        val client = shadowOf(webView).webViewClient

        // The page's request waits on the web view's loading thread until the scanner answers.
        fun scan(id: String, resultCode: Int, data: Intent?): String {
            var body: String? = null
            // The call blocks, so it runs off the test thread; the body is read from the response
            // stream.
            val page = thread { body = client.shouldInterceptRequest(webView, bridgeRequest(id))?.data?.reader()?.readText() }
            // Polls every 10 ms until the request thread blocks or ends, so the start intent has
            // been issued.
            while (page.isAlive && page.state != Thread.State.WAITING) Thread.sleep(10)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(KlarnaCardScanStartActivity::class.java.name, started.component?.className)
            // Only create() is driven, which is enough for the start activity to launch the
            // scanner.
            val starter = Robolectric.buildActivity(KlarnaCardScanStartActivity::class.java, started).create()
            val scanner = shadowOf(starter.get()).nextStartedActivityForResult
            assertEquals(KlarnaCardScanActivity::class.java.name, scanner.intent.component?.className)
            // Turned while the scanner is open, it starts no second scanner and still gets the result.
            val start = starter.recreate().get()
            // Drains the pending intents until there are none left.
            val startedAgain = generateSequence { shadowOf(start).nextStartedActivityForResult }.map { it.intent.component?.className }
            assertFalse(startedAgain.contains(KlarnaCardScanActivity::class.java.name))
            shadowOf(start).receiveResult(scanner.intent, resultCode, data)
            // The five-second limit stops a request that never ends from hanging the test.
            page.join(5000)
            assertTrue(start.isFinishing)
            return body!!
        }

        // The extras are named cardNumber, expiryMonth and expiryYear, but the answer uses
        // expirationMonth and expirationYear.
        val card = Intent().putExtra("cardNumber", "4111111111111111").putExtra("expiryMonth", "12").putExtra("expiryYear", "29")
        assertEquals(
            """{"id":"r-1","cardNumber":"4111111111111111","expirationMonth":"12","expirationYear":"29"}""",
            scan("r-1", Activity.RESULT_OK, card)
        )
        // A cancelled scan answers with the id alone.
        assertEquals("""{"id":"r-2"}""", scan("r-2", Activity.RESULT_CANCELED, null))
        // An OK result without a number answers the page too, with no card.
        assertEquals("""{"id":"r-3"}""", scan("r-3", Activity.RESULT_OK, Intent()))
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which getPixel needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannerFrameKeepsTheDimLayerAroundTheCardWhenDrawnAgain() {
        val overlay = KlarnaCardScanOverlay(RuntimeEnvironment.getApplication(), null)
        // A 20-pixel card rect from (10,10) to (30,30) inside a 40 by 40 bitmap.
        overlay.setRect(RectF(10f, 10f, 30f, 30f), 0)
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        // Drawing twice checks that a redraw keeps both the dim layer and the cut-out.
        repeat(2) {
            bitmap.eraseColor(Color.TRANSPARENT)
            overlay.draw(Canvas(bitmap))
            // (2,2) lies outside the rect and stays dimmed at alpha 192, while (20,20) lies inside
            // it and is fully transparent.
            assertEquals(192, Color.alpha(bitmap.getPixel(2, 2)))
            assertEquals(0, Color.alpha(bitmap.getPixel(20, 20)))
        }
    }
}
