package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.options.KlarnaProductOptions
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent

/**
 * A part of the SDK the merchant places in the app: what it shows, where it works against and
 * where it reports to.
 */
interface KlarnaComponent {

    /**
     * The products this component renders or loads.
     */
    val products: Set<KlarnaProduct>

    /**
     * Receives the component's product events and errors.
     */
    var eventHandler: KlarnaEventHandler?

    /**
     * The backend environment, null when none is set.
     */
    var environment: KlarnaEnvironment?

    /**
     * The data center region, null when none is set.
     */
    var region: KlarnaRegion?

    /**
     * Which set of the configuration's endpoints resources are loaded from.
     */
    var resourceEndpoint: KlarnaResourceEndpoint

    /**
     * The URL that brings the user back to the merchant's app after an external step.
     */
    var returnURL: String?
}

/**
 * A component that renders one product.
 */
interface KlarnaSingleComponent : KlarnaComponent

/**
 * A component that runs on its own rather than inside the merchant's web view, so it has its own
 * look and console logging.
 */
interface KlarnaStandaloneComponent : KlarnaComponent {

    /**
     * The look of the component.
     */
    var theme: KlarnaTheme

    /**
     * How much the SDK prints to the console.
     */
    var loggingLevel: KlarnaLoggingLevel
}

/**
 * A component that can load several products; logSetLoadableProducts is in KlarnaMultiComponent.kt.
 */
interface KlarnaMultiComponent : KlarnaComponent {

    /**
     * The products the component may load.
     */
    var loadableProducts: Set<KlarnaProduct>

    /**
     * The options of the products it loads.
     */
    var productOptions: KlarnaProductOptions

    /**
     * Sends a product event to the loaded content.
     */
    fun sendEvent(event: KlarnaProductEvent)
}

/**
 * Logs when setEventHandler is called on the KlarnaComponent.
 */
fun logSetEventHandler(eventHandler: KlarnaEventHandler?, sdkComponent: SdkComponent?) {
    // A null sdkComponent drops the event, as in logSetLoadableProducts.
    sdkComponent.sendAnalyticsEvent(
        createAnalyticsEvent(Analytics.Event.COMPONENT_EVENT_HANDLER_SET)
            .withParam("eventHandler" to eventHandler?.javaClass?.name)
    )
}

/**
 * Logs when setEnvironment is called on the KlarnaComponent.
 */
fun logSetEnvironment(environment: KlarnaEnvironment?, sdkComponent: SdkComponent?) {
    // Sends the enum name, for example "STAGING". A null environment is sent as a null param.
    sdkComponent.sendAnalyticsEvent(
        createAnalyticsEvent(Analytics.Event.COMPONENT_ENVIRONMENT_SET)
            .withParam("environment" to environment?.name)
    )
}

/**
 * Logs when setRegion is called on the KlarnaComponent.
 */
fun logSetRegion(region: KlarnaRegion?, sdkComponent: SdkComponent?) {
    // A null region is sent as a null param, so an unset region stays distinct from EU.
    sdkComponent.sendAnalyticsEvent(
        createAnalyticsEvent(Analytics.Event.COMPONENT_REGION_SET)
            .withParam("region" to region?.name)
    )
}

/**
 * Logs when setResourceEndpoint is called on the KlarnaComponent.
 */
fun logSetResourceEndpoint(resourceEndpoint: KlarnaResourceEndpoint, sdkComponent: SdkComponent?) {
    // Never null. The param is the constant name, for example "ALTERNATIVE_1", not the
    // configuration's "alternative1".
    sdkComponent.sendAnalyticsEvent(
        createAnalyticsEvent(Analytics.Event.COMPONENT_RESOURCE_ENDPOINT_SET)
            .withParam("resourceEndpoint" to resourceEndpoint.name)
    )
}

/**
 * Logs when setReturnURL is called on the KlarnaComponent.
 */
fun logSetReturnURL(returnURL: String?, sdkComponent: SdkComponent?) {
    // The URL is sent exactly as given; nothing here checks it.
    sdkComponent.sendAnalyticsEvent(
        createAnalyticsEvent(Analytics.Event.COMPONENT_RETURN_URL_SET)
            .withParam("returnURL" to returnURL)
    )
}

/**
 * Logs when setTheme is called on the KlarnaStandaloneComponent.
 */
fun logSetTheme(theme: KlarnaTheme, sdkComponent: SdkComponent?) {
    // Sends the chosen constant, for example "AUTOMATIC", not the look it results in.
    sdkComponent.sendAnalyticsEvent(
        createAnalyticsEvent(Analytics.Event.COMPONENT_THEME_SET)
            .withParam("theme" to theme.name)
    )
}
