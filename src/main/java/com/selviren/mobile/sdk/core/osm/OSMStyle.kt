package com.selviren.mobile.sdk.core.osm

import android.content.Context
import android.graphics.Typeface

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.core.util.orFalse
import com.selviren.mobile.sdk.core.util.platform.isNightModeOn

enum class OSMStyle(
    @ColorRes private val foregroundColorRes: Int,
    @ColorRes private val backgroundColorRes: Int,
) {
    /**
     * LIGHT and DARK use the same two color resources with foreground and background swapped.
     */
    LIGHT(
        foregroundColorRes = R.color.osm_dark_color_klarna_inapp_sdk,
        backgroundColorRes = R.color.osm_light_color_klarna_inapp_sdk
    ),
    DARK(
        foregroundColorRes = R.color.osm_light_color_klarna_inapp_sdk,
        backgroundColorRes = R.color.osm_dark_color_klarna_inapp_sdk
    );

    /**
     * Returns the background color for a given context and style.
     *
     * @param context The context to use for resource loading.
     * @return The background color.
     */
    @ColorInt
    fun getBackgroundColor(context: Context): Int {
        // Resources.getColor(int) is the theme-less call, so the color comes from resources only
        // and the activity theme is ignored.
        return context.resources.getColor(backgroundColorRes)
    }

    /**
     * Returns the foreground color for a given context and style.
     *
     * @param context The context to use for resource loading.
     * @return The foreground color.
     */
    @ColorInt
    fun getForegroundColor(context: Context): Int {
        return context.resources.getColor(foregroundColorRes)
    }

    /**
     * Load the headline [Typeface] from font resources. See [ResourcesCompat] for more info.
     *
     * @param context the context used to retrieve the Typeface
     */
    fun getHeadlineFont(context: Context): Typeface? {
        // Loading may return null; TextView and the spans then fall back to the default typeface.
        return ResourcesCompat.getFont(context, R.font.headline_klarna_inapp_sdk)
    }

    /**
     * Load the text [Typeface] from font resources. See [ResourcesCompat] for more info.
     *
     * @param context the context used to retrieve the Typeface
     */
    fun getTextFont(context: Context): Typeface? {
        return ResourcesCompat.getFont(context, R.font.text_klarna_inapp_sdk)
    }

    companion object {
        /**
         * Converts a [KlarnaTheme] to an [OSMStyle].
         *
         * @param theme The Klarna theme to convert.
         * @return The corresponding [OSMStyle].
         */
        internal fun fromTheme(
            context: Context,
            theme: KlarnaTheme?,
        ): OSMStyle {
            // A missing theme maps to LIGHT, which matches OSMDefaultValues.defaultTheme.
            return when (theme) {
                KlarnaTheme.DARK -> DARK
                KlarnaTheme.LIGHT -> LIGHT
                // AUTOMATIC follows the system dark mode setting, and a null result is treated as
                // light mode.
                KlarnaTheme.AUTOMATIC -> if (context.isNightModeOn().orFalse()) DARK else LIGHT
                null -> LIGHT
            }
        }
    }
}
