package com.selviren.mobile.sdk.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Internal Activity that provides support for Android Chrome Custom Tabs.
 * Starts the launch intent on the first resume and returns the received data as its result.
 */
class KlarnaCustomTabActivity : AppCompatActivity() {

    companion object {
        const val KEY_MESSAGE = "msdk_custom_tab_message"
        const val KEY_LAUNCH_INTENT = "msdk_custom_tab_launch_intent"
    }

    // Intent that is started on the first resume
    private lateinit var launchIntent: Intent

    // Used to only launch the intent once on first [onResume]
    private val launched = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val launchIntent = intent.getParcelableExtra<Intent>(KEY_LAUNCH_INTENT)
        if (launchIntent == null) {
            finishWithMessage("KlarnaCustomTabActivity was created with no launch intent parameter.")
            return
        }

        this.launchIntent = launchIntent
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the next onResume reads the data of the intent that
        // brought this Activity back, not the original launch intent.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // The first resume starts the launch intent. Any later resume means control has come back,
        // and the Activity finishes on this pass.
        if (!launched.get()) {
            // First resume, no previous external Intent result for this view
            startActivity(launchIntent)
            // Set only after startActivity returns, so a throw there leaves the flag false.
            launched.set(true)
        } else {
            // Complete result
            val data = intent.data
            // A returning intent with data is passed back whole as RESULT_OK. Without data the
            // result is RESULT_CANCELED with no message.
            if (data != null) finishWithResult(intent)
            else finishWithMessage()
        }
    }

    /**
     * Set result and close Activity.
     *
     * @param message that is added to the result [Intent] with [KEY_MESSAGE] as key.
     */
    private fun finishWithMessage(message: String? = null) {
        val intent = Intent()
        // The extra is added only when a message is given.
        message?.let { intent.putExtra(KEY_MESSAGE, message) }
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    private fun finishWithResult(intent: Intent) {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
