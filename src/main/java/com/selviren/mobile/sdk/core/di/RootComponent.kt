/*
 * Defines the top of the component hierarchy as a specialization of SdkComponent. It overrides the
 * shared managers and controllers as nullable properties for implementers to supply. It also fixes
 * parentComponent so that reading it always yields null and assigning to it changes nothing, which
 * keeps any walk up the parent chain ending here.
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
 * The root component does not have a parent component.
 */
internal interface RootComponent : SdkComponent {

    /**
     * Every dependency below is typed nullable, so an implementation may leave any of them unset,
     * and callers must handle null for each.
     */
    override val analyticsManager: AnalyticsManager?

    override val apiFeaturesManager: ApiFeaturesManager?

    override val assetsController: AssetsController?

    override val configManager: ConfigManager?

    override val debugManager: DebugManager?

    override val experimentsManager: ExperimentsManager?

    override val klarnaComponent: KlarnaComponent?

    override val networkManager: NetworkManager?

    override val optionsController: OptionsController?

    override val permissionsController: PermissionsController?

    override val sandboxBrowserController: SandboxBrowserController?

    override var parentComponent: SdkComponent?
        get() = null
        set(@Suppress("UNUSED_PARAMETER") value) {}
}
