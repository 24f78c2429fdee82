package com.selviren.mobile.sdk.bridge

import android.content.Context

/**
 * What the payments web view client needs from the payment view that hosts it.
 */
internal interface PaymentViewAbstraction {

    /**
     * The context of the payment view, used to find the activity that opens custom tabs.
     */
    val context: Context
}
