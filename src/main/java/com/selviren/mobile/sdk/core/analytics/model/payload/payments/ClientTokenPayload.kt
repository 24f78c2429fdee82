/*
 * Carries three nullable strings that Gson maps to and from snake_case JSON keys.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.payments

import com.google.gson.annotations.SerializedName

/**
 * Renaming a property keeps its JSON key, since Gson reads the SerializedName value.
 */
internal data class ClientTokenPayload(
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("purchase_country") val purchaseCountry: String?,
    @SerializedName("merchant_name") val merchantName: String?,
)
