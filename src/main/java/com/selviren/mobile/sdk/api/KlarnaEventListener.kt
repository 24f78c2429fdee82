package com.selviren.mobile.sdk.api

/**
 * A merchant's listener, added to and removed from a hybrid integration.
 */
interface KlarnaEventListener
