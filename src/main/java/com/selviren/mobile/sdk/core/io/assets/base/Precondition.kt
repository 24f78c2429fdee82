package com.selviren.mobile.sdk.core.io.assets.base

import com.google.gson.annotations.SerializedName

/**
 * What is kept about the last fetched copy of a remote asset: its entity tag, sent back on the
 * next fetch so that an unchanged asset is answered with 304 and the persisted copy is kept.
 */
data class Precondition(
    @SerializedName("eTag")
    val eTag: String?
)
