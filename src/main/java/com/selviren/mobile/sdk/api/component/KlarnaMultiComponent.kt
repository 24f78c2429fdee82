/*
 * Reports a change to the set of loadable products by sending one analytics event whose payload
 * carries that set, but only when an SDK component is given.
 */
package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.general.MultiComponentEnabledProductsSetPayload
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent

/**
 * Logs when setLoadableProducts is called on the KlarnaMultiComponent.
 *
 */
fun logSetLoadableProducts(loadableProducts: Set<KlarnaProduct>, sdkComponent: SdkComponent?) {
    // With a null component nothing is sent and no error is raised, so the call does nothing.
    if (sdkComponent != null) {
        // The event is created from its type first, then given the payload, and then sent through
        // this component.
        sdkComponent.sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.MULTI_COMPONENT_ENABLED_PRODUCTS_SET).withPayload(
                MultiComponentEnabledProductsSetPayload(loadableProducts)
            )
        )
    }
}
