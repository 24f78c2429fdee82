package com.selviren.mobile.sdk.api.osm

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.osm.OSMClientParams
import com.selviren.mobile.sdk.core.osm.OSMDefaultValues
import com.selviren.mobile.sdk.core.osm.OSMPlacementView
import com.selviren.mobile.sdk.core.osm.OSMViewModel

/**
 * Public View that shows an on-site messaging placement in a merchant's layout.
 *
 * Set [clientId], [placementKey] and [hostActivity], then call [render]. The placement is fetched
 * for them and, on success, shown in this view.
 */
class KlarnaOSMView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KlarnaComponent {

    /**
     * On-site messaging is none of the [KlarnaProduct]s, so the set is empty.
     */
    override val products: Set<KlarnaProduct> = emptySet()

    override var eventHandler: KlarnaEventHandler? = null

    /**
     * Starts from the on-site messaging default, not from KlarnaEnvironment.default.
     */
    override var environment: KlarnaEnvironment? = OSMDefaultValues.defaultEnvironment

    /**
     * Starts from the on-site messaging default, not from KlarnaRegion.default.
     */
    override var region: KlarnaRegion? = OSMDefaultValues.defaultRegion

    override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default

    override var returnURL: String? = null

    var clientId: String? = null

    var placementKey: String? = null

    var locale: String = OSMDefaultValues.DEFAULT_LOCALE

    /**
     * The purchase amount in minor units, sent only when set.
     */
    var purchaseAmount: Long? = null

    var theme: KlarnaTheme = OSMDefaultValues.defaultTheme

    /**
     * The activity links of the placement are opened from.
     */
    var hostActivity: Activity? = null

    /**
     * Must be created before placementView, which takes it as its parent component.
     */
    private val viewModel = OSMViewModel(this)

    private val placementView = OSMPlacementView(context, parentComponent = viewModel)

    init {
        // Added once at construction; render binds this same view again and adds no new views.
        addView(placementView)
    }

    /**
     * Fetches the placement with the values set above and shows it. [callback] gets null once the
     * placement is shown, or the error that stopped it, on the main thread.
     */
    fun render(callback: (KlarnaMobileSDKError?) -> Unit) {
        // The properties are read when render is called, so later changes need another render.
        viewModel.clientParams = OSMClientParams(clientId, placementKey, locale, purchaseAmount, environment, region, theme)
        viewModel.hostActivity = hostActivity
        viewModel.render(failCallback = callback) {
            placementView.bind(viewModel)
            // Null means success and comes only after the placement is bound.
            callback(null)
        }
    }
}
