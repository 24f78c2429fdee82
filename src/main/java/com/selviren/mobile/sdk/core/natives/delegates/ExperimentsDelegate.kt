package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController

/**
 * Stores the experiments a page is enrolled in and gives them to any page that asks, so every web
 * view of a component sees the same ones.
 */
internal class ExperimentsDelegate : NativeFunctionsDelegate() {

    override fun canHandleMessage(message: WebViewMessage): Boolean =
        message.action == SET_EXPERIMENTS || message.action == GET_EXPERIMENTS

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        // Without a manager nothing is stored, and a get request never gets an answer.
        val experimentsManager = experimentsManager ?: return
        if (message.action == SET_EXPERIMENTS) {
            // Setting experiments sends no answer back to the page.
            experimentsManager.setExperiments(message.params)
        } else {
            nativeFunctionsController.respond(message, experimentsManager.getExperiments())
        }
    }

    private companion object {
        const val SET_EXPERIMENTS = "setExperiments"
        const val GET_EXPERIMENTS = "getExperiments"
    }
}
