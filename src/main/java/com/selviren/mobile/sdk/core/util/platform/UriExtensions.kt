package com.selviren.mobile.sdk.core.util.platform

import android.net.Uri

/**
 * The value of the query parameter [name]; null when it is absent or the uri has no query, as an
 * opaque uri like "mailto:" has not.
 */
internal fun Uri.queryValue(name: String): String? {
    // getQueryParameter throws on an opaque uri, so the check comes first.
    return if (isHierarchical) getQueryParameter(name) else null
}
