package com.selviren.mobile.sdk.api

import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.component.KlarnaComponent

/**
 * The merchant's receiver of a component's product events and errors.
 */
interface KlarnaEventHandler {

    /**
     * Called when [component] has a product event for the merchant, for example a tap on a button.
     */
    fun onEvent(component: KlarnaComponent, event: KlarnaProductEvent)

    /**
     * Called when [component] fails; [KlarnaMobileSDKError.isFatal] tells whether it can go on.
     */
    fun onError(component: KlarnaComponent, error: KlarnaMobileSDKError)
}
