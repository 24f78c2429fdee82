package com.selviren.mobile.sdk.core.natives.network

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import okhttp3.OkHttpClient

/**
 * Gives the SDK's HTTP client. Every component shares one client, so they share its connections.
 */
class NetworkManager(parentComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    fun client(): OkHttpClient = sharedClient

    companion object {

        /**
         * Built on first use and shared by every instance and by the overload below.
         */
        private val sharedClient: OkHttpClient by lazy { OkHttpClient() }

        /**
         * The client for a component that has no network manager.
         */
        fun client(@Suppress("UNUSED_PARAMETER") component: SdkComponent): OkHttpClient = sharedClient
    }
}
