/*
 * String keys for the configuration's endpoint tables, grouped by table.
 */
package com.selviren.mobile.sdk.core.io.configuration.model

/**
 * Names under which the configuration's endpoint tables list their URLs.
 */
object ConfigConstants {

    object UrlNames {

        object APIs {
            const val OSMPlacement = "osmPlacement"
            const val KlarnaSignInIdentityProvider = "signInIdentityProvider"
        }

        /**
         * The asset managers pass these as urlName to findAssetUrl. A key the configuration does
         * not list yields null there, and the manager's fixed URL is used.
         */
        object Assets {
            const val Config = "config"
            const val KpWrapper = "kpWrapper"
            const val PostPurchaseWrapper = "postPurchaseWrapper"
            const val InitScript = "initScript"
            const val MessageBridge = "messageBridge"
            const val ExpressButtonFullscreen = "expressButtonFullscreen"
        }
    }
}
