package com.selviren.mobile.sdk.core.log

/**
 * The context a logging level is set from, lowest first. A level set from a higher context cannot
 * be changed from a lower one.
 */
internal enum class ConsoleLoggerModifier {
    /**
     * The SDK's own setting.
     */
    SDK,

    /**
     * The merchant's setting, through a component's loggingLevel.
     */
    MERCHANT
}
