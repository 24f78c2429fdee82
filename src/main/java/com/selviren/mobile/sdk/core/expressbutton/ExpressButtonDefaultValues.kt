package com.selviren.mobile.sdk.core.expressbutton

import com.selviren.mobile.sdk.api.KlarnaRegion

/**
 * Values the Express Button falls back to when the merchant gives none.
 */
internal object ExpressButtonDefaultValues {

    /**
     * A getter, read anew on every access. Nothing is cached.
     */
    val defaultRegion: KlarnaRegion
        get() = KlarnaRegion.EU
}
