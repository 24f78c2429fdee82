package com.selviren.mobile.sdk.core.natives.apifeatures

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the API features the pages enable, each with the level it is enabled at.
 */
class ApiFeaturesManager(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * A feature that was never set reads as level 0 in isEnabled.
     */
    private val levels = ConcurrentHashMap<String, Int>()

    /**
     * Stores each feature of [features] with its level; a level that is not a number is skipped.
     */
    internal fun setApiFeatures(features: Map<String, String?>) {
        // Later calls overwrite only the features they name, and none is ever removed. For
        // example, "2" stores 2 and "on" is skipped.
        features.forEach { (feature, level) ->
            level?.toIntOrNull()?.let { levels[feature] = it }
        }
    }

    /**
     * True when [feature] is enabled at [level] or higher.
     */
    fun isEnabled(feature: String, level: Int): Boolean = (levels[feature] ?: 0) >= level
}
