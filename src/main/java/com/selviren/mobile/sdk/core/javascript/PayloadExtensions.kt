/*
 * Typed read-only accessors over a Payload, each looking up one fixed key and converting its
 * string value. Flags use String.toBoolean, so only "true" in any letter case gives true. A
 * missing key gives null, except that isFatal defaults to true and isPublic to false.
 */
package com.selviren.mobile.sdk.core.javascript

import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.ParserUtil

internal val Payload.action: String?
    get() = get(key = "action")

internal val Payload.approved: Boolean?
    get() = get(key = "approved")?.toBoolean()

/** Retrieve the "authorizationToken" value as a non-empty string or return [null] */
internal val Payload.authorizationToken: String?
    get() {
        val authorizationToken = get(key = "authorizationToken")
        return if (authorizationToken.isNullOrEmpty()) {
            null
        } else {
            authorizationToken
        }
    }

internal val Payload.error: String?
    get() = get(key = "error")

internal val Payload.message: String?
    get() = get(key = "message")

internal val Payload.initFinalizeRequired: Boolean?
    get() = get(key = "finalizeRequired")?.toBoolean()

internal val Payload.invalidFields: List<String>?
    get() {
        // A missing key returns null without logging. A JSON array such as ["a","b"] becomes
        // listOf("a", "b"), while malformed JSON is logged and gives null.
        val invalidFields = get(key = "invalidFields") ?: return null
        return try {
            ParserUtil.gson
                .fromJson(invalidFields, Array<String>::class.java).toList()
        } catch (e: Throwable) {
            logError("Failed to parse invalid field")
            null
        }
    }

/**
 * A missing key counts as fatal, but a present value other than "true", such as "no", gives false.
 */
internal val Payload.isFatal: Boolean
    get() = get(key = "isFatal")?.toBoolean() ?: true

internal val Payload.isPublic: Boolean
    get() = get(key = "isPublic")?.toBoolean() ?: false

internal val Payload.showForm: Boolean?
    get() = get(key = "showForm")?.toBoolean()
