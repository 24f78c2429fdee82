/*
 * Maps the primary error code of an SslError to a fixed sentence; any code not listed, such as
 * SSL_INVALID, gets the generic one.
 */
package com.selviren.mobile.sdk.core.util.platform

import android.net.http.SslError

/**
 * What the primary error of this SSL error means.
 */
internal fun SslError.toDescription(): String {
    // primaryError is the most severe of the errors the SslError holds, so one description is
    // given even when several apply.
    return when (primaryError) {
        SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
        SslError.SSL_EXPIRED -> "The certificate has expired."
        SslError.SSL_IDMISMATCH -> "The certificate's hostname does not match."
        SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
        SslError.SSL_DATE_INVALID -> "The certificate's date is invalid."
        else -> "A generic error occurred."
    }
}
