package com.selviren.mobile.sdk.core.util

/**
 * False for null.
 */
internal fun Boolean?.orFalse(): Boolean = this ?: false
