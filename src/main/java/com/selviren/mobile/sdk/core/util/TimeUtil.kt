package com.selviren.mobile.sdk.core.util

/**
 * Integer division drops the milliseconds, e.g. 5999 ms gives 5.
 */
internal object TimeUtil {

    /**
     * The current time in seconds since the epoch, the unit of a JWT's expiry.
     */
    fun currentTime(): Long = System.currentTimeMillis() / 1000
}
