/*
 * Checks the custom-tab activity's round trip under Robolectric. Created with an intent in its
 * launch extra, it starts that intent once and stays open; a later new intent with data finishes
 * it with RESULT_OK and that data as the result. A new intent without data, or creation without a
 * launch intent, ends it with RESULT_CANCELED, and only the second case puts a message extra in
 * the result. The tests drive the lifecycle through the activity controller, so the return has to
 * arrive between pause and resume.
 */
package com.selviren.mobile.sdk.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaCustomTabActivityTest {

    /**
     * This is a getter, so it is read on each use and gives the application of the running test's
     * Robolectric environment.
     */
    private val context get() = org.robolectric.RuntimeEnvironment.getApplication()

    /**
     * Wraps target in the extra that the activity reads at creation as the intent to start.
     */
    private fun launching(target: Intent) =
        Intent(context, KlarnaCustomTabActivity::class.java).putExtra(KlarnaCustomTabActivity.KEY_LAUNCH_INTENT, target)

    @Test
    fun startsLaunchIntentOnceAndReturnsRedirect() {
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("https://idp.example/authorize"))
        val controller = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, launching(target)).setup()
        val activity = controller.get()
        // setup runs create, start and resume, so the target has been started by this point and
        // the activity is still waiting for the return.
        assertEquals(target.data, shadowOf(activity).nextStartedActivity.data)
        assertFalse(activity.isFinishing)

        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("app://redirect?code=abc"))
        // Pausing, delivering the redirect and resuming mimics the browser handing control back;
        // the result is taken from the new intent's data.
        controller.pause().newIntent(redirect).resume()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(redirect.data, shadowOf(activity).resultIntent.data)
        // The earlier read already consumed the one started intent, so null here shows that the
        // resume after the redirect did not start the target a second time.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun returningWithoutDataOrCreatedWithoutLaunchIntentIsCancelled() {
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("https://idp.example/authorize"))
        val controller = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, launching(target)).setup()
        // A new intent with no data counts as a cancel, and that cancel carries no message.
        controller.pause().newIntent(Intent()).resume()
        val back = shadowOf(controller.get())
        assertEquals(Activity.RESULT_CANCELED, back.resultCode)
        assertFalse(back.resultIntent.hasExtra(KlarnaCustomTabActivity.KEY_MESSAGE))

        // Android skips onResume for an activity that finishes in onCreate.
        val bare = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, Intent(context, KlarnaCustomTabActivity::class.java)).create().get()
        assertTrue(bare.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bare).resultCode)
        assertNotNull(shadowOf(bare).resultIntent.getStringExtra(KlarnaCustomTabActivity.KEY_MESSAGE))
    }
}
