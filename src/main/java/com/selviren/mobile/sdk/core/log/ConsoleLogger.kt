package com.selviren.mobile.sdk.core.log

import android.util.Log
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.core.io.configuration.AccessLevel

internal class ConsoleLogger {

    /**
     * The context of the last applied configuration. Only a modifier of the same or a higher level can change it.
     */
    private var modifier = ConsoleLoggerModifier.SDK

    /**
     * The current logging level
     */
    internal var loggingLevel: KlarnaLoggingLevel = KlarnaLoggingLevel.default
        private set

    /**
     * Current access level, exposed to show the current in logs
     */
    internal var accessLevel: AccessLevel = AccessLevel.Private

    /**
     * Modify the configuration of the [ConsoleLogger] with the given [loggingLevel] and based on the [modifier] personalization level.
     *
     * @param loggingLevel The logging level to set.
     * @param modifier The context of this modification.
     */
    internal fun configure(loggingLevel: KlarnaLoggingLevel, modifier: ConsoleLoggerModifier) {
        // A modifier with a lower ordinal than the stored one is ignored, so a setting from a
        // higher context cannot be overridden by a lower one. An equal ordinal replaces it.
        if (modifier.ordinal >= this.modifier.ordinal) {
            this.modifier = modifier
            this.loggingLevel = loggingLevel
        }
    }

    /**
     * Log a message to the console with the [Log.ERROR] level.
     * @param from The object that is logging the message.
     * @param message The message to log.
     * @param throwable The throwable to log.
     */
    fun logError(from: Any, message: String, throwable: Throwable? = null): String {
        // The returned string is empty when nothing is printed. Otherwise it is "<kind>, <access
        // level name>, <message>", without the caller prefix.
        var value = ""
        // Errors and warnings print at every level except Off, whether or not debug is active.
        if (loggingLevel != KlarnaLoggingLevel.Off) {
            if (throwable != null) Log.e(TAG, formatLogMessage(from, message), throwable)
            else Log.e(TAG, formatLogMessage(from, message))
            value = "error, ${accessLevel.name}, $message"
        }
        return value
    }

    fun logInfo(from: Any, message: String, throwable: Throwable? = null): String {
        var value = ""
        // Info, verbose and debug print only when debug is active and the level is exactly
        // Verbose. Any other level drops them.
        if (DebugManager.isDebugActive() && loggingLevel == KlarnaLoggingLevel.Verbose) {
            if (throwable != null) Log.i(TAG, formatLogMessage(from, message), throwable)
            else Log.i(TAG, formatLogMessage(from, message))
            value = "info, ${accessLevel.name}, $message"
        }
        return value
    }

    fun logVerbose(from: Any, message: String, throwable: Throwable? = null): String {
        var value = ""
        if (DebugManager.isDebugActive() && loggingLevel == KlarnaLoggingLevel.Verbose) {
            if (throwable != null) Log.v(TAG, formatLogMessage(from, message), throwable)
            else Log.v(TAG, formatLogMessage(from, message))
            value = "verbose, ${accessLevel.name}, $message"
        }
        return value
    }

    fun logWarning(from: Any, message: String, throwable: Throwable? = null): String {
        var value = ""
        // Same gate as errors: only Off suppresses warnings.
        if (loggingLevel != KlarnaLoggingLevel.Off) {
            if (throwable != null) Log.w(TAG, formatLogMessage(from, message), throwable)
            else Log.w(TAG, formatLogMessage(from, message))
            value = "warning, ${accessLevel.name}, $message"
        }
        return value
    }

    fun logDebug(from: Any, message: String, throwable: Throwable? = null): String {
        var value = ""
        if (DebugManager.isDebugActive() && loggingLevel == KlarnaLoggingLevel.Verbose) {
            if (throwable != null) Log.d(TAG, formatLogMessage(from, message), throwable)
            else Log.d(TAG, formatLogMessage(from, message))
            value = "debug, ${accessLevel.name}, $message"
        }
        return value
    }

    companion object {
        const val TAG = "KlarnaMobileSDK"
    }
}
