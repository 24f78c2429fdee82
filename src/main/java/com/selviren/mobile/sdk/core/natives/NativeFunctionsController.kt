package com.selviren.mobile.sdk.core.natives

import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.natives.delegates.NativeFunctionsDelegate
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each message to the first registered delegate that handles its action, answers the page,
 * and keeps the state of the moving fullscreen, which goes through its steps in a fixed order.
 */
class NativeFunctionsController internal constructor(internal val commonSDKController: CommonSDKController) {

    /**
     * Copy-on-write, so a dispatch can run while delegates are added or cleared; each dispatch
     * iterates over a snapshot.
     */
    private val delegates = CopyOnWriteArrayList<NativeFunctionsDelegate>()

    private var movingFullscreenState = MovingFullscreenState.Gone

    /**
     * The component whose content is in fullscreen; null when none is.
     */
    private var movingFullscreenSourceComponent: String? = null

    internal fun addDelegate(delegate: NativeFunctionsDelegate) {
        delegates.add(delegate)
    }

    internal fun removeDelegates() {
        delegates.clear()
    }

    /**
     * A message no delegate handles is dropped.
     */
    internal fun handleMessage(message: WebViewMessage) {
        // Registration order matters: the first delegate that accepts the action takes it, and
        // later ones never see it.
        val delegate = delegates.firstOrNull { it.canHandleMessage(message) }
        if (delegate == null) {
            logDebug("No delegate handles the action \"${message.action}\", the message is dropped.")
            return
        }
        delegate.handleMessage(message, this)
    }

    /**
     * Answers [message] in the web view it came from: the answer's action is the message's action
     * with "Response" added, it goes to the message's sender and carries the message's id.
     */
    fun respond(message: WebViewMessage, params: Map<String, String?>) {
        val response = WebViewMessage(
            "${message.action}Response",
            CommonSDKController.NATIVE,
            message.sender,
            message.message,
            params
        )
        // Carries the wrapper over so the answer reaches the web view the message came from.
        response.wrapper = message.wrapper
        commonSDKController.sendMessage(response)
    }

    /**
     * True when [message] is the next fullscreen step and, once a component has gone fullscreen,
     * comes from that component.
     */
    internal fun isSuccessiveState(message: WebViewMessage): Boolean {
        val source = movingFullscreenSourceComponent
        // Until a source component is set, a step from any sender is accepted.
        return message.action == movingFullscreenState.successor().action &&
            (source == null || source == message.sender)
    }

    /**
     * Advances the fullscreen state by the step [message] asks for; a step out of order leaves it.
     */
    fun moveToSuccessiveState(message: WebViewMessage) {
        if (isSuccessiveState(message)) {
            movingFullscreenState = movingFullscreenState.successor()
        }
    }

    fun setMovingFullscreenSourceComponent(component: String?) {
        movingFullscreenSourceComponent = component
    }
}

/**
 * The states of the moving fullscreen in their order, each with the action that leads to it.
 */
internal enum class MovingFullscreenState(val action: String) {
    /**
     * Declaration order is the order of the steps, so reordering the constants changes the
     * sequence.
     */
    Gone("fullscreenRestoreWebView"),
    ReplacedWebView("fullscreenReplaceWebView"),
    PresentingFullscreen("fullscreenMoveWebView"),
    ReplacedOverlay("fullscreenReplaceOverlay");

    /**
     * Wraps around: after ReplacedOverlay comes Gone, so a restore closes the cycle. For example,
     * Gone's successor is ReplacedWebView, reached by "fullscreenReplaceWebView".
     */
    fun successor(): MovingFullscreenState = values()[(ordinal + 1) % values().size]
}
