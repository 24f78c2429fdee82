package com.selviren.mobile.sdk.core.util

import android.view.View

/**
 * An id of this view instance for analytics, telling apart two views of the same class.
 */
internal fun View.instanceIdentifier(): String = Integer.toHexString(System.identityHashCode(this))
