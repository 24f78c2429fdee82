/*
 * Keeps a thread-safe map from experiment name to variant. Calls merge new entries into it and
 * read it back as a snapshot.
 */
package com.selviren.mobile.sdk.core.natives.experiments

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the experiments the pages are enrolled in, each with its variant.
 */
class ExperimentsManager(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    private val experiments = ConcurrentHashMap<String, String>()

    internal fun setExperiments(experiments: Map<String, String?>) {
        // Merges rather than replaces, and names with a null variant are skipped, so they keep any
        // earlier variant. For example, {a=x} followed by {a=null, b=y} gives {a=x, b=y}.
        experiments.forEach { (name, variant) ->
            if (variant != null) this.experiments[name] = variant
        }
    }

    /**
     * Returns a copy, so callers do not see later changes.
     */
    internal fun getExperiments(): Map<String, String?> = experiments.toMap()
}
