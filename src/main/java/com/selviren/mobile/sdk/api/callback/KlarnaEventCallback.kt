package com.selviren.mobile.sdk.api.callback

import android.view.View
import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * The merchant's receiver of the events and errors of a web view joined to the SDK.
 */
interface KlarnaEventCallback {

    /**
     * Called with an event the page in [view] sent, named [eventName], with its [params].
     */
    fun onEvent(view: View, eventName: String, params: Map<String, Any>)

    /**
     * Called when the integration in [view] fails.
     */
    fun onErrorOccurred(view: View, error: KlarnaMobileSDKError)
}
