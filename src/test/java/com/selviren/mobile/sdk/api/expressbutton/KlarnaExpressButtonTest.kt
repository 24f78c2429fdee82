/*
 * Tests the express button as a merchant would create it in an activity, recording the handler's
 * events and errors. With a client id, the button shows its label from a string resource. A click
 * then sends a tap event, loads the fullscreen page into the controller's web view and shows that
 * web view in a dialog. Without a client id, it reports invalid parameters once and shows an empty
 * label until the property is set.
 */
package com.selviren.mobile.sdk.api.expressbutton

import android.app.Activity
import android.net.Uri
import android.widget.TextView
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class KlarnaExpressButtonTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<KlarnaProductEvent>()
    private val errors = mutableListOf<KlarnaMobileSDKError>()
    private val handler = object : KlarnaEventHandler {
        override fun onEvent(component: KlarnaComponent, event: KlarnaProductEvent) {
            events += event
        }

        override fun onError(component: KlarnaComponent, error: KlarnaMobileSDKError) {
            errors += error
        }
    }

    /**
     * Finds the button's only TextView child and returns its text; single fails if there are none
     * or several.
     */
    private fun KlarnaExpressButton.label(): String =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextView>().single().text.toString()

    @Test
    fun rendersLabelAndOpensFullscreenOnClick() {
        val button = KlarnaExpressButton(activity, clientId = "client-1", eventHandler = handler)
        activity.setContentView(button)
        assertEquals(activity.getString(R.string.express_button_product_label), button.label())

        // One click gives exactly one event, the tap, and no error.
        button.performClick()
        assertEquals(listOf("user-tapped-button"), events.map { it.action })
        // fullscreenLoadUrl loaded the fullscreen page into the button's web view, then
        // fullscreenShow put that web view in a fullscreen dialog.
        val webView = button.controller!!.webView!!
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertTrue(url.path!!.endsWith("/fullscreen.html"))
        // The dataId query parameter carries the client id given at construction.
        assertEquals("client-1", url.getQueryParameter("dataId"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's decor view is the web view's root, so the web view now sits in the dialog's
        // window.
        assertSame(dialog.window!!.decorView, webView.rootView)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun missingClientIdReachesOnErrorUntilOneIsSet() {
        val button = KlarnaExpressButton(activity, eventHandler = handler)
        // Constructing without a client id reports the error through the handler straight away,
        // before any click.
        assertEquals(KlarnaExpressButtonError.KlarnaExpressButtonErrorInvalidParams, errors.single().name)
        assertEquals("", button.label())

        // Setting the client id afterwards renders the label without a second error, so the error
        // count stays at one.
        button.clientId = "client-1"
        assertEquals(activity.getString(R.string.express_button_product_label), button.label())
        assertEquals(1, errors.size)
    }
}
