package com.selviren.mobile.sdk.core.javascript

/**
 * Message to be sent from a Klarna component
 *
 * @param action the action identifier of the message
 * @param payload the payload of the message
 */
internal data class Message(val action: String, val payload: Payload = emptyMap())
