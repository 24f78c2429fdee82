package com.selviren.mobile.sdk.core.log

import com.selviren.mobile.sdk.api.KlarnaLoggingLevel

/**
 * Holds the SDK's one console logger. Every component's loggingLevel reads and writes the level
 * kept here, so the level is shared by the whole process.
 */
internal object Logger {

    /**
     * One instance for the whole process, shared by every component.
     */
    val consoleLogger = ConsoleLogger()

    val loggingLevel: KlarnaLoggingLevel
        get() = consoleLogger.loggingLevel

    /**
     * The modifier decides whether this call may replace a level set from a higher context.
     */
    fun setLoggingLevel(level: KlarnaLoggingLevel, modifier: ConsoleLoggerModifier) {
        consoleLogger.configure(level, modifier)
    }
}
