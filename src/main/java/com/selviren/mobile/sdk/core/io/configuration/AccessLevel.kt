package com.selviren.mobile.sdk.core.io.configuration

/**
 * Who the SDK's console output is meant for; its name is printed with each log line.
 */
enum class AccessLevel {
    /**
     * The only level there is; its name is printed with every log line.
     */
    Private
}
