/*
 * Reads the SDK components' XML attributes from a TypedArray as strings or as the API's enums.
 * Each enum reader goes through getEnumValue, which turns the stored integer into the constant
 * with that ordinal.
 */
package com.selviren.mobile.sdk.core.util.platform

import android.content.res.TypedArray
import androidx.annotation.StyleableRes
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

// Readers of the components' XML attributes, each null when the attribute is absent. An enum
// attribute's values in attrs.xml are the ordinals of the enum's constants.

internal fun TypedArray.getStringValue(@StyleableRes index: Int): String? = getString(index)

/**
 * The order of the values in attrs.xml must match the order of KlarnaEnvironment's constants;
 * reordering either side maps an attribute to the wrong constant.
 */
internal fun TypedArray.getKlarnaEnvironment(@StyleableRes index: Int): KlarnaEnvironment? =
    getEnumValue<KlarnaEnvironment>(index)

internal fun TypedArray.getKlarnaRegion(@StyleableRes index: Int): KlarnaRegion? =
    getEnumValue<KlarnaRegion>(index)

internal fun TypedArray.getKlarnaTheme(@StyleableRes index: Int): KlarnaTheme? =
    getEnumValue<KlarnaTheme>(index)

internal fun TypedArray.getKlarnaResourceEndpoint(@StyleableRes index: Int): KlarnaResourceEndpoint? =
    getEnumValue<KlarnaResourceEndpoint>(index)

internal fun TypedArray.getKlarnaLoggingLevel(@StyleableRes index: Int): KlarnaLoggingLevel? =
    getEnumValue<KlarnaLoggingLevel>(index)

internal fun TypedArray.getButtonShapeValue(@StyleableRes index: Int): KlarnaButtonShape? =
    getEnumValue<KlarnaButtonShape>(index)

internal fun TypedArray.getButtonThemeValue(@StyleableRes index: Int): KlarnaButtonTheme? =
    getEnumValue<KlarnaButtonTheme>(index)

internal fun TypedArray.getButtonLabelValue(@StyleableRes index: Int): KlarnaButtonLabel? =
    getEnumValue<KlarnaButtonLabel>(index)

/**
 * getInt returns the default -1 when the attribute is absent, and getOrNull gives null both for -1
 * and for an index past the last constant, e.g. 5 for an enum of three constants, instead of
 * throwing.
 */
private inline fun <reified T : Enum<T>> TypedArray.getEnumValue(@StyleableRes index: Int): T? =
    enumValues<T>().getOrNull(getInt(index, -1))
