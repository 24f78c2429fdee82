package com.selviren.mobile.sdk.core.communication

import java.util.UUID

/**
 * A message between the SDK and a page: the page posts it as JSON, the SDK answers with one.
 *
 * @property action what the message asks for; the delegates are chosen by it
 * @property sender the component that sends it, "Native" for the SDK
 * @property component the component it is meant for, "Native" for the SDK
 * @property message the id of the message; an answer carries the id of the message it answers
 * @property params the parameters of the action
 */
class WebViewMessage(
    val action: String,
    val sender: String,
    val component: String,
    val message: String,
    val params: Map<String, String?>
) {

    /**
     * The web view a received message came from, and the one an answer goes to. Never part of the
     * JSON.
     */
    @Transient
    var wrapper: WebViewWrapper? = null

    /**
     * A random UUID, so new ids do not collide in practice. An answer reuses the id it answers
     * instead of calling this.
     */
    companion object {

        /**
         * A new unique message id.
         */
        fun generateMessageId(): String = UUID.randomUUID().toString()
    }
}
