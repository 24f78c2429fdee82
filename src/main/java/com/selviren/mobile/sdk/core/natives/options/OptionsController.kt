package com.selviren.mobile.sdk.core.natives.options

import com.selviren.mobile.sdk.api.options.KlarnaProductOptions
import com.selviren.mobile.sdk.core.Integration

/**
 * Holds the SDK's options: the integration the merchant uses and the options of its products.
 */
class OptionsController(val integration: Integration) {

    /**
     * Default options until the merchant's are set.
     */
    var productOptions: KlarnaProductOptions = KlarnaProductOptions()
}
