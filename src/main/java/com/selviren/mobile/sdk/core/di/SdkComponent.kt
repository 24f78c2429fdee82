/*
 * Defines how dependencies are looked up in the SDK's component tree. Every getter defaults to
 * asking the parent, so a request climbs node by node until a component that overrides it answers.
 * When the chain ends at a null parent, the result is null. An implementation only supplies
 * parentComponent and overrides the dependencies it owns.
 */
package com.selviren.mobile.sdk.core.di

import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController

/**
 * A node of the SDK's component tree. A component that does not hold a dependency itself reads it
 * from its parent, up to the root component that holds them all.
 */
interface SdkComponent {

    /**
     * The implementations shown hold this through WeakReferenceDelegate, so once the parent is
     * collected every inherited getter below returns null.
     */
    var parentComponent: SdkComponent?

    val analyticsManager: AnalyticsManager?
        get() = parentComponent?.analyticsManager

    /**
     * For example, a renderer whose parent is a controller under a root reaches the root's manager
     * in two hops, unless the controller overrides it.
     */
    val apiFeaturesManager: ApiFeaturesManager?
        get() = parentComponent?.apiFeaturesManager

    val assetsController: AssetsController?
        get() = parentComponent?.assetsController

    val configManager: ConfigManager?
        get() = parentComponent?.configManager

    val debugManager: DebugManager?
        get() = parentComponent?.debugManager

    val experimentsManager: ExperimentsManager?
        get() = parentComponent?.experimentsManager

    val klarnaComponent: KlarnaComponent?
        get() = parentComponent?.klarnaComponent

    val networkManager: NetworkManager?
        get() = parentComponent?.networkManager

    val optionsController: OptionsController?
        get() = parentComponent?.optionsController

    val permissionsController: PermissionsController?
        get() = parentComponent?.permissionsController

    val sandboxBrowserController: SandboxBrowserController?
        get() = parentComponent?.sandboxBrowserController
}
