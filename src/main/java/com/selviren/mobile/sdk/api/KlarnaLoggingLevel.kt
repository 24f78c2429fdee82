package com.selviren.mobile.sdk.api

/**
 * How much the SDK prints to the console. [Off] prints nothing, [Error] prints errors and
 * warnings, [Verbose] prints everything while debugging.
 */
enum class KlarnaLoggingLevel {
    Off,
    Error,
    Verbose;

    /**
     * Error keeps errors and warnings visible without the verbose debugging output.
     */
    companion object {

        /**
         * The level until a component sets another.
         */
        val default: KlarnaLoggingLevel
            get() = Error
    }
}
