/*
 * Tests that the logging level set on a component decides which console lines print. Debug lines
 * also need the application handed in to be debuggable. printed() clears the log, sets the level,
 * logs one error, one warning and one debug line, then returns this test's lines under the console
 * tag. Each line is prefixed with the calling class's name.
 */
package com.selviren.mobile.sdk.core.log

import android.content.pm.ApplicationInfo
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.signin.KlarnaSignInButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsoleLoggerTest {

    @Test
    fun componentLoggingLevelDecidesWhatIsPrinted() {
        val app = RuntimeEnvironment.getApplication()
        // Marks the app debuggable through its ApplicationInfo flags.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val button = KlarnaSignInButton(app)
        fun printed(level: KlarnaLoggingLevel, debuggable: Boolean): List<String> {
            // Debug lines need a debuggable app, known through the application the merchant hands in.
            KlarnaMobileSDKCommon.application = if (debuggable) app else null
            // Setting the level on the button changes what the free log functions below print.
            button.loggingLevel = level
            ShadowLog.clear()
            logError("failed")
            logWarning("odd")
            logDebug("detail")
            // The button's own background work may log too; only this test's lines are counted.
            return ShadowLog.getLogsForTag(ConsoleLogger.TAG).map { it.msg }.filter { it.startsWith("ConsoleLoggerTest: ") }
        }

        // Off prints nothing, even in a debuggable app.
        assertEquals(emptyList<String>(), printed(KlarnaLoggingLevel.Off, debuggable = true))
        // Error level prints the error and warning lines but drops the debug line.
        assertEquals(listOf("ConsoleLoggerTest: failed", "ConsoleLoggerTest: odd"), printed(KlarnaLoggingLevel.Error, true))
        // At Verbose the debug line prints, and it prints last.
        assertEquals("ConsoleLoggerTest: detail", printed(KlarnaLoggingLevel.Verbose, true).last())
        assertEquals(KlarnaLoggingLevel.Verbose, button.loggingLevel)
        // Without the application, the debug line is dropped even at Verbose, leaving 2.
        assertEquals(2, printed(KlarnaLoggingLevel.Verbose, debuggable = false).size)
    }
}
