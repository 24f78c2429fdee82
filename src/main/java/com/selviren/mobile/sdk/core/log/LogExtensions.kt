package com.selviren.mobile.sdk.core.log

/**
 * Prefixes [message] with the simple class name of [from], the object that logs it.
 */
internal fun formatLogMessage(from: Any, message: String): String {
    // The simple name is empty for anonymous classes, which gives ": message".
    return "${from.javaClass.simpleName}: $message"
}

/**
 * Logs [message] as an error of this object through [Logger]'s console logger.
 */
internal fun Any.logError(message: String, throwable: Throwable? = null) {
    // These helpers filter nothing; every call goes to the one shared console logger.
    Logger.consoleLogger.logError(this, message, throwable)
}

/**
 * Logs [message] as a warning of this object through [Logger]'s console logger.
 */
internal fun Any.logWarning(message: String, throwable: Throwable? = null) {
    Logger.consoleLogger.logWarning(this, message, throwable)
}

/**
 * Logs [message] as information of this object through [Logger]'s console logger.
 */
internal fun Any.logInfo(message: String, throwable: Throwable? = null) {
    Logger.consoleLogger.logInfo(this, message, throwable)
}

/**
 * Logs [message] as a debug line of this object through [Logger]'s console logger.
 */
internal fun Any.logDebug(message: String, throwable: Throwable? = null) {
    Logger.consoleLogger.logDebug(this, message, throwable)
}
