/*
 * Tests the on-site messaging view end to end against a local MockWebServer, which a written
 * config file names as the placement API. render fetches the placement with a query built from the
 * view's properties, fills a text view from the served elements and reports through its callback,
 * with null meaning success. A helper turns the asynchronous render into a blocking call by
 * running the main looper until the callback fires. Further tests cover the impression request,
 * connection reuse, and errors raised before any request or parsed from an error response.
 */
package com.selviren.mobile.sdk.api.osm

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaOSMViewTest {

    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    /**
     * Each test has its own instance and therefore its own server, which is shut down here.
     */
    @After
    fun tearDown() = server.shutdown()

    /** A view set up as a merchant would; the config file points the placement API at the server. */
    private fun osmView(): KlarnaOSMView {
        val app = RuntimeEnvironment.getApplication()
        KlarnaMobileSDKCommon.application = app
        // The osmPlacement entry for production in the eu region points at the server over plain
        // http, so render fetches from the server.
        File(app.filesDir, KlarnaAssetName.Config.fileName).writeText(
            """{"configuration":{"apis":[{"name":"osmPlacement","urls":[{"alternative":"alternative1",
               "environment":"production","region":"eu","endpoint":{"protocol":"http",
               "hostname":"127.0.0.1:${server.port}","path":"/v3/messaging"}}]}]}}"""
        )
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Sets every property the query is built from; purchaseAmount 10000 reaches the query
        // unchanged as purchase_amount=10000.
        return KlarnaOSMView(activity).apply {
            clientId = "client-1"
            placementKey = "credit-promotion"
            environment = KlarnaEnvironment.PRODUCTION
            purchaseAmount = 10000
            hostActivity = activity
            activity.setContentView(this)
        }
    }

    /**
     * Calls render, then alternately runs the main looper and sleeps 10 ms until the callback
     * fires or 10 seconds pass. Returns the error the callback got.
     */
    private fun KlarnaOSMView.renderAndWait(): KlarnaMobileSDKError? {
        var done = false
        var error: KlarnaMobileSDKError? = null
        render { error = it; done = true }
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The test fails if the callback never ran, so a null return always means the render
        // succeeded.
        assertTrue(done)
        return error
    }

    @Test
    fun rendersTheServedPlacementFetchedWithTheClientQuery() {
        val view = osmView()
        server.enqueue(MockResponse().setBody("""{"content":{"elements":[
            {"type":"TEXT","name":"TEXT_MAIN","value":"Pay in 4 payments of 25.00 EUR."},
            {"type":"ACTION","name":"ACTION_LEARN_MORE","label":"Learn more","url":"https://shop.example/learn"},
            {"type":"TEXT","name":"TEXT_LEGAL","value":"Terms apply."}]}}"""))

        assertNull(view.renderAndWait())
        val text = view.findViewById<TextView>(R.id.osm_main_text_klarna_inapp_sdk)!!.text.toString()
        // Each element gives one line, TEXT by its value and ACTION by its label, joined with
        // newlines in the order served.
        assertEquals("Pay in 4 payments of 25.00 EUR.\nLearn more\nTerms apply.", text)

        val url = server.takeRequest().requestUrl!!
        assertEquals("/v3/messaging", url.encodedPath)
        // The query has exactly these five parameters. The test never sets a locale, so en-US
        // comes from the SDK.
        assertEquals(
            mapOf("client_id" to "client-1", "placement_key" to "credit-promotion", "channel" to "mobile",
                "locale" to "en-US", "purchase_amount" to "10000"),
            url.queryParameterNames.associateWith { url.queryParameter(it) }
        )
    }

    @Test
    fun impressionIsSentAndItsConnectionServesTheNextFetch() {
        val view = osmView()
        // The placement names an impression URL on the same server and has no elements.
        val placement = """{"impression_url":"http://127.0.0.1:${server.port}/impression","content":{"elements":[]}}"""
        // Responses are served in queue order: the placement, then the impression's answer, then
        // the same pair again for the second render.
        server.enqueue(MockResponse().setBody(placement))
        server.enqueue(MockResponse().setBody("ok"))
        server.enqueue(MockResponse().setBody(placement))
        server.enqueue(MockResponse().setBody("ok"))

        assertNull(view.renderAndWait())
        // Skips the placement request, so the next request taken must be the impression.
        server.takeRequest()
        assertEquals("/impression", server.takeRequest().requestUrl!!.encodedPath)
        // The SDK is done with the impression's answer soon after the server sent it.
        Thread.sleep(500)
        assertNull(view.renderAndWait())
        // MockWebServer numbers requests on one connection from 0. A 2 therefore means the second
        // placement fetch reused the connection already used by the first fetch and the
        // impression.
        assertEquals(2, server.takeRequest().sequenceNumber)
    }

    @Test
    fun missingClientIdAndErrorBodyReachTheCallback() {
        val view = osmView()
        view.clientId = null
        // A missing client id fails before any request is made, so the server has counted none.
        assertEquals("KlarnaOSMErrorMissingClientId", view.renderAndWait()?.name)
        assertEquals(0, server.requestCount)

        view.clientId = "client-1"
        // A 400 with a JSON body: its error_message becomes the error's message, and the error's
        // name is the placement error.
        server.enqueue(MockResponse().setResponseCode(400)
            .setBody("""{"error_code":"invalid_key","error_message":"Unknown placement key"}"""))
        val error = view.renderAndWait()
        assertEquals("KlarnaOSMErrorPlacementError", error?.name)
        assertEquals("Unknown placement key", error?.message)
    }
}
