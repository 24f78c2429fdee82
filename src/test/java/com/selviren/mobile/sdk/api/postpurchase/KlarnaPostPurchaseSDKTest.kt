/*
 * Tests the post-purchase SDK against a MockWebServer that serves its wrapper page, with the test
 * standing in for that page. setUp writes a config whose asset table points at the server, then
 * builds the SDK. It waits for the wrapper to load into the controller's web view and sends the
 * page's handshake. Each operation then reaches the page as an evaluated postMessage script.
 * answer replies with the same action plus Response and the same message id, and the SDK turns
 * that reply into a callback or an error, which the tests compare through recorded lists.
 */
package com.selviren.mobile.sdk.api.postpurchase

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaPostPurchaseSDKTest {

    /**
     * The wrapper page body, which the test matches against what the web view loaded.
     */
    private val wrapper = "<html><body>post-purchase wrapper</body></html>"

    // Serves the wrapper; the other assets are missing.
    private val server = MockWebServer().apply {
        // Dispatching by path serves the wrapper at /wrapper.html and answers any other path, such
        // as /config or /initScript, with 404.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/wrapper.html") MockResponse().setBody(wrapper) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val errors = mutableListOf<KlarnaPostPurchaseError>()
    private val callback = object : KlarnaPostPurchaseSDKCallback {
        override fun onInitialized(sdk: KlarnaPostPurchaseSDK) { calls += "initialized" }
        override fun onError(sdk: KlarnaPostPurchaseSDK, error: KlarnaPostPurchaseError) { errors += error }
        override fun onAuthorizeRequested(sdk: KlarnaPostPurchaseSDK) { calls += "authorizeRequested" }
        override fun onRenderedOperation(sdk: KlarnaPostPurchaseSDK, result: KlarnaPostPurchaseRenderResult) {
            calls += "rendered $result"
        }
    }
    private lateinit var sdk: KlarnaPostPurchaseSDK
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        // Set first, because the SDK reads config.json from this application's files directory.
        KlarnaMobileSDKCommon.application = application
        // The config's asset table points every asset at the mock server.
        val assets = listOf("config", "initScript", "messageBridge", "postPurchaseWrapper").joinToString(",") {
            """{"name":"$it","urls":[{"alternative":"alternative1","endpoint":{"protocol":"http","hostname":"127.0.0.1:${server.port}",
               "path":"/${if (it == "postPurchaseWrapper") "wrapper.html" else it}"}}]}"""
        }
        // Only postPurchaseWrapper maps to /wrapper.html; every other asset maps to a path equal
        // to its own name. The file is written before the SDK is built, so the SDK finds this
        // table when it starts fetching.
        File(application.filesDir, "config.json").writeText("""{"configuration":{"assets":[$assets]}}""")
        sdk = KlarnaPostPurchaseSDK(activity, callback = callback)
        // The controller's web view is where the wrapper gets loaded and where the hook is
        // installed.
        webView = sdk.postPurchaseSDKController!!.webView
        // The wrapper is fetched in the background, then loaded on the main thread.
        repeat(500) {
            // There are up to 500 passes with a 20 ms sleep, about 10 seconds in all; once the
            // wrapper is loaded, the remaining passes do nothing.
            if (shadowOf(webView).lastLoadDataWithBaseURL == null) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Sent before every test, as the wrapper page would send it once loaded.
        post("""{"action":"handshake","sender":"PostPurchase","component":"Native","message":"h-1","params":{}}""")
    }

    @After
    fun tearDown() {
        // The application is a shared static, so it is cleared to keep it from carrying into the
        // next test.
        KlarnaMobileSDKCommon.application = null
        server.shutdown()
    }

    /** Posts [json] as the wrapper page does, through the interface the SDK registered. */
    private fun post(json: String) {
        val hook = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler")
        hook.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(hook, json)
        // Runs the work the hook queued on the main thread, so the callbacks have fired by the
        // time post returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page answers the last message the SDK posted to it, with that message's id. */
    private fun answer(params: String) {
        val script = shadowOf(webView).lastEvaluatedJavascript
        // Takes the action and message id from the last script the SDK evaluated; the reply's
        // action is that action plus Response, such as PostPurchaseInitializeResponse.
        val action = Regex("\"action\":\"(\\w+)\"").find(script)!!.groupValues[1]
        val id = Regex("\"message\":\"([^\"]+)\"").find(script)!!.groupValues[1]
        post("""{"action":"${action}Response","sender":"PostPurchase","component":"Native","message":"$id","params":$params}""")
    }

    @Test
    fun operationsArePostedToTheWrapperAndItsAnswersReachTheCallback() {
        val load = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals(wrapper, load.data)
        // The base URL is the wrapper's own URL, so relative references in the page resolve
        // against the server.
        assertEquals("http://127.0.0.1:${server.port}/wrapper.html", load.baseUrl)

        // initialize sends PostPurchaseInitialize with the locale and purchase country; an answer
        // with empty params leads to onInitialized.
        sdk.initialize("sv-SE", "SE")
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("window.postMessage({\"action\":\"PostPurchaseInitialize\""))
        assertTrue(script, script.contains("\"locale\":\"sv-SE\",\"purchaseCountry\":\"SE\""))
        answer("{}")

        sdk.renderOperation("op-1")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"operationToken\":\"op-1\""))
        // The result from the answer is passed to onRenderedOperation, so the record reads
        // rendered COMPLETED.
        answer("""{"result":"COMPLETED"}""")

        // The authorization URL the page answers with opens in a custom tab.
        sdk.authorizationRequest("client-1", "openid", "myapp://return")
        answer("""{"url":"https://auth.example/authorize"}""")
        // The SDK starts the custom-tab activity with the page's URL wrapped in its launch-intent
        // extra.
        val launch = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(KlarnaCustomTabActivity.KEY_LAUNCH_INTENT)
        assertEquals("https://auth.example/authorize", launch!!.dataString)

        // There is one callback per answered operation, in answer order.
        assertEquals(listOf("initialized", "rendered COMPLETED", "authorizeRequested"), calls)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun errorAnswerReachesOnErrorWithTheOperationsErrorName() {
        sdk.renderOperation("op-1")
        // isFatal arrives as the string true and becomes the boolean true on the error.
        answer("""{"error":"The operation has expired.","isFatal":"true"}""")
        val error = errors.single()
        assertEquals(KlarnaPostPurchaseError.KlarnaPostPurchaseErrorRender, error.name)
        assertEquals("The operation has expired.", error.message)
        // The status is the action of the operation that failed, and the session id is the
        // controller's analytics session.
        assertEquals("PostPurchaseRenderOperation", error.status)
        assertTrue(error.isFatal)
        assertEquals(sdk.postPurchaseSDKController!!.analyticsManager.sessionId, error.sessionId)
        // An error answer calls only onError, never onRenderedOperation.
        assertTrue(calls.isEmpty())
    }
}
