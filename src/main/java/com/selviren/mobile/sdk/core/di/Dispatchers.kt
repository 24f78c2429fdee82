package com.selviren.mobile.sdk.core.di

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the SDK's coroutines run on.
 */
internal object Dispatchers {

    /**
     * The Android main thread, for work that touches views.
     */
    fun main(): CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main

    /**
     * For blocking file and network work.
     */
    fun io(): CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}
