package com.selviren.mobile.sdk.core.util.platform

import android.util.Base64

/**
 * Shared by encoding and decoding: base64url alphabet, one line, no padding. For example, 32 bytes
 * give 43 characters rather than 44.
 */
private const val URL_SAFE_FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

/**
 * The UTF-8 bytes of this string in Base64, on one line.
 */
internal fun String.encode(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/**
 * These bytes in unpadded base64url, as PKCE wants its verifier and challenge.
 */
internal fun ByteArray.encodeToString(): String = Base64.encodeToString(this, URL_SAFE_FLAGS)

/**
 * The UTF-8 text of this base64url string, e.g. a part of a JWT; null when it is not base64url.
 */
internal fun String.decodeBase64(): String? {
    return try {
        String(Base64.decode(this, URL_SAFE_FLAGS), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        null
    }
}
