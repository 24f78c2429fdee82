package com.selviren.mobile.sdk.core.io.assets.base

/**
 * An asset both as its parsed value and as the exact string it was parsed from or serialized to.
 */
data class AssetData<T>(
    val data: T,
    val asString: String
)
