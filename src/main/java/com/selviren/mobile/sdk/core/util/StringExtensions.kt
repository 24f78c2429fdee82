package com.selviren.mobile.sdk.core.util

import java.util.Locale

/**
 * Turns an action's constant name into the name of the merchant's method, e.g.
 * "LOAD_PAYMENT_REVIEW" into "loadPaymentReview".
 */
internal fun String.formatActionName(): String {
    // Empty parts from doubled, leading or trailing underscores are dropped, e.g. "_A__B_" gives
    // "aB".
    return split('_').filter { it.isNotEmpty() }.mapIndexed { index, part ->
        val lowercase = part.lowercase(Locale.ROOT)
        if (index == 0) lowercase else lowercase.replaceFirstChar { it.titlecase(Locale.ROOT) }
    }.joinToString("")
}

/**
 * This path with runs of [separator] collapsed into one and without a trailing one, so "/a//b/"
 * and "/a/b" compare equal.
 */
internal fun String.normalizePath(separator: Char): String {
    val segments = split(separator).filter { it.isNotEmpty() }
    // A leading separator survives as the root, e.g. "//a/" gives "/a". A path of only separators
    // gives the root alone.
    val root = if (startsWith(separator)) separator.toString() else ""
    return root + segments.joinToString(separator.toString())
}

/**
 * This string without the [char]s it ends with, e.g. an issuer url without its trailing slash.
 */
internal fun String.removeTrailingChar(char: Char): String = trimEnd(char)

/**
 * A constant's name as a host name label, e.g. "EU" as "eu" in "osm-eu.example".
 */
internal fun String.toHostLabel(): String = lowercase(Locale.ROOT).replace('_', '-')

/**
 * A constant's name as a query parameter value, e.g. "PRODUCTION" as "production".
 */
internal fun String.toParameterValue(): String = lowercase(Locale.ROOT)
