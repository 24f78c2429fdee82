package com.selviren.mobile.sdk.api

/**
 * Data structure for specific payment method events. Includes the product of the event, action, and params if necessary.
 */
data class KlarnaProductEvent(
    val action: String,
    val product: Set<KlarnaProduct>,
    val params: Map<String, Any>,
    val sessionId: String?
)
