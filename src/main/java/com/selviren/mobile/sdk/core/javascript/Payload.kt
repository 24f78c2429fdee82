package com.selviren.mobile.sdk.core.javascript

/**
 * The key/value pairs a [Message] carries; every value is a string, as posted by the page.
 */
internal typealias Payload = Map<String, String>
