/*
 * Tests for the controller that routes JSON messages from the page to native delegates by action
 * and evaluates its replies in the page as window.postMessage scripts. Each test instance builds
 * an activity whose FrameLayout holds a plain WebView, then attaches and initializes the
 * controller. Messages carry action, sender, component, a message id and params. post() feeds them
 * through the installed JavaScript interface, and lastScript() reads the most recent reply. The
 * fullscreen test depends on the order of steps kept by the delegate across messages.
 */
package com.selviren.mobile.sdk.core

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SDKMovingFullscreenDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonSDKControllerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }
    private val webView = WebView(activity).also { container.addView(it) }
    /**
     * A component with no parent is the smallest SdkComponent the controller accepts.
     */
    private val controller = CommonSDKController(object : SdkComponent {
        override var parentComponent: SdkComponent? = null
    })

    /**
     * JUnit makes a new instance per test, so each test starts with a freshly attached and
     * initialized controller.
     */
    init {
        controller.attachWebView(webView)
        controller.initialize()
    }

    /** Posts [json] as the page does, through the interface the SDK installed. */
    private fun post(json: String) {
        val handler = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler")
        // Reflection is used because only the method name and signature of the interface object
        // are known here; idling runs the posted reply.
        handler.javaClass.getMethod("postMessage", String::class.java).invoke(handler, json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The id goes into the "message" field and params are always empty.
     */
    private fun message(action: String, id: String) =
        """{"action":"$action","sender":"KCO","component":"Native","message":"$id","params":{}}"""

    private fun lastScript(): String? = shadowOf(webView).lastEvaluatedJavascript

    @Test
    fun postedMessageReachesTheDelegateOfItsActionAndAnUnknownActionIsDropped() {
        controller.addDelegate(HandshakeDelegate())

        post(message("noSuchAction", "m-1"))
        // No delegate handles the action, so no reply script is evaluated at all.
        assertNull(lastScript())

        post(message("handshake", "m-2"))
        val script = lastScript()!!
        assertTrue(script, script.startsWith("window.postMessage({\"action\":\"handshakeResponse\""))
        // The reply swaps roles, so sender KCO becomes the component, and it echoes the id m-2.
        assertTrue(script, script.contains("\"component\":\"KCO\",\"message\":\"m-2\""))
        assertTrue(script, script.contains("\"sdkVersion\":\"${CommonSDKController.getSdkVersion()}\""))
    }

    @Test
    fun messageForThePageIsEvaluatedInItAsScript() {
        controller.sendMessage(
            WebViewMessage("actionToComponent", "Native", "KCO", "m-3", mapOf("actionType" to "resume"))
        )
        // The exact wire format is the JSON object followed by the "*" target origin.
        assertEquals(
            "window.postMessage({\"action\":\"actionToComponent\",\"sender\":\"Native\",\"component\":\"KCO\"," +
                "\"message\":\"m-3\",\"params\":{\"actionType\":\"resume\"}}, \"*\");",
            lastScript()
        )
    }

    @Test
    fun fullscreenStepsGoInOrder() {
        controller.addDelegate(SDKMovingFullscreenDelegate(false))

        // Out of order: refused, the web view stays in place.
        post(message("fullscreenMoveWebView", "f-0"))
        assertTrue(lastScript()!!.contains("\"success\":\"false\""))
        assertSame(container, webView.parent)

        // The container keeps one child while the web view has no parent, so something takes its
        // place there.
        post(message("fullscreenReplaceWebView", "f-1"))
        assertTrue(lastScript()!!.contains("\"success\":\"true\""))
        assertEquals(1, container.childCount)
        assertTrue(webView.parent == null)

        // Moving shows a dialog and gives the web view a parent.
        post(message("fullscreenMoveWebView", "f-2"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(webView.parent)

        // Replacing the overlay leaves the dialog no longer showing.
        post(message("fullscreenReplaceOverlay", "f-3"))
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        // Restoring puts the web view back as the container's only child and replies with success
        // "true" for f-4.
        post(message("fullscreenRestoreWebView", "f-4"))
        assertTrue(lastScript()!!.contains("\"message\":\"f-4\",\"params\":{\"success\":\"true\"}"))
        assertSame(container, webView.parent)
        assertEquals(1, container.childCount)
    }

    @Test
    fun returnUrlNeedsASchemeAndWhatFollowsIt() {
        // A URL with a scheme and something after it yields null, while null, empty, blank,
        // schemeless and scheme-only input each yield a non-null result.
        assertNull(controller.processReturnURL("myapp://return"))
        assertNull(controller.processReturnURL("https://shop.example/return"))
        listOf(null, "", " ", "return", "myapp:").forEach {
            assertNotNull(it, controller.processReturnURL(it))
        }
    }
}
