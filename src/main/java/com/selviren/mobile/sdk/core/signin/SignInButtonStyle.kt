/*
 * Maps a button theme and shape to one of nine fixed style entries and turns that entry's resource
 * ids into concrete colours and drawables for a sign-in button. The entries form a grid of three
 * shapes by three themes. The companion resolve picks the entry and reads the Context only for the
 * automatic theme, where night mode decides between dark and light. Each instance getter then
 * resolves one resource id against a Context passed by the caller. A null Context makes every
 * colour and drawable getter return null rather than fail.
 */
package com.selviren.mobile.sdk.core.signin

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.core.util.orFalse
import com.selviren.mobile.sdk.core.util.platform.isNightModeOn

/**
 * Each entry holds resource ids only, for the logo, text and loading colours, the pressed logo and
 * text colours, and the background and logo drawables; no resource is looked up until a getter is
 * called with a Context.
 */
internal enum class SignInButtonStyle(
    @ColorRes private val logoColor: Int,
    @ColorRes private val logoPressedColor: Int,
    @ColorRes private val textColor: Int,
    @ColorRes private val textPressedColor: Int,
    @ColorRes private val loadingColor: Int,
    @DrawableRes private val backgroundDrawable: Int,
    @DrawableRes private val logoDrawable: Int
) {
    /**
     * Entry names read SHAPE_THEME: a leading DEFAULT is the rounded-rect shape and a trailing
     * DEFAULT is the brand theme (see resolve). Within each shape the DEFAULT and LIGHT entries
     * share every colour and the black-letter logo, and differ only in background drawable.
     */
    DEFAULT_DEFAULT(
        logoColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_default_default_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    DEFAULT_LIGHT(
        logoColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_default_light_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    /**
     * All three dark entries switch to the light text and loading colours and the white-letter
     * logo, and give the logo and pressed logo the same colour resource, so the logo colour does
     * not change when pressed.
     */
    DEFAULT_DARK(
        logoColor = R.color.sign_in_default_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_default_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_light_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_light_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_light_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_default_dark_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_white_klarna_inapp_sdk
    ),
    RECTANGLE_DEFAULT(
        logoColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_rectangle_default_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    RECTANGLE_LIGHT(
        logoColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_rectangle_light_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    RECTANGLE_DARK(
        logoColor = R.color.sign_in_default_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_default_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_light_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_light_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_light_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_rectangle_dark_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_white_klarna_inapp_sdk
    ),
    PILL_DEFAULT(
        logoColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_pill_default_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    PILL_LIGHT(
        logoColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_dark_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_pill_light_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    PILL_DARK(
        logoColor = R.color.sign_in_default_color_klarna_inapp_sdk,
        logoPressedColor = R.color.sign_in_default_color_klarna_inapp_sdk,
        textColor = R.color.sign_in_light_color_klarna_inapp_sdk,
        textPressedColor = R.color.sign_in_light_pressed_color_klarna_inapp_sdk,
        loadingColor = R.color.sign_in_light_color_klarna_inapp_sdk,
        backgroundDrawable = R.drawable.sign_in_background_pill_dark_klarna_inapp_sdk,
        logoDrawable = R.drawable.logo_klarna_letter_white_klarna_inapp_sdk
    );

    /**
     * Drawable getters return null for a null Context; otherwise they return whatever loadDrawable
     * gets from AppCompatResources.
     */
    fun getBackgroundDrawable(context: Context?): Drawable? = loadDrawable(context, backgroundDrawable)

    /**
     * Gives Typeface.DEFAULT through getDefaultTypeface for every entry; no entry carries its own
     * typeface.
     */
    fun getTypeface(): Typeface = getDefaultTypeface()

    fun getLogoDrawable(context: Context?): Drawable? = loadDrawable(context, logoDrawable)

    /**
     * Colour getters return a packed ARGB int from resolveColor, or null when the Context is null.
     */
    fun getLogoColor(context: Context?): Int? = resolveColor(context, logoColor)

    fun getLogoPressedColor(context: Context?): Int? = resolveColor(context, logoPressedColor)

    fun getTextColor(context: Context?): Int? = resolveColor(context, textColor)

    fun getTextPressedColor(context: Context?): Int? = resolveColor(context, textPressedColor)

    fun getLoadingColor(context: Context?): Int? = resolveColor(context, loadingColor)

    fun getDefaultTypeface(): Typeface = Typeface.DEFAULT

    companion object {
        /**
         * Nested whens cover every theme and shape, so each input pair yields exactly one entry.
         * For example, (KLARNA, ROUNDED_RECT) gives DEFAULT_DEFAULT, and (AUTO, PILL) with night
         * mode on gives PILL_DARK.
         */
        fun resolve(
            context: Context?,
            theme: KlarnaButtonTheme,
            shape: KlarnaButtonShape
        ): SignInButtonStyle {
            return when (theme) {
                KlarnaButtonTheme.KLARNA -> when (shape) {
                    KlarnaButtonShape.ROUNDED_RECT -> DEFAULT_DEFAULT
                    KlarnaButtonShape.RECTANGLE -> RECTANGLE_DEFAULT
                    KlarnaButtonShape.PILL -> PILL_DEFAULT
                }
                KlarnaButtonTheme.LIGHT -> when (shape) {
                    KlarnaButtonShape.ROUNDED_RECT -> DEFAULT_LIGHT
                    KlarnaButtonShape.RECTANGLE -> RECTANGLE_LIGHT
                    KlarnaButtonShape.PILL -> PILL_LIGHT
                }
                KlarnaButtonTheme.DARK -> when (shape) {
                    KlarnaButtonShape.ROUNDED_RECT -> DEFAULT_DARK
                    KlarnaButtonShape.RECTANGLE -> RECTANGLE_DARK
                    KlarnaButtonShape.PILL -> PILL_DARK
                }
                KlarnaButtonTheme.AUTO -> {
                    // A null Context makes the safe call yield null, and orFalse turns that into
                    // false, so AUTO without a Context falls back to the light entry. The
                    // recursive call passes DARK or LIGHT, which never recurse, so the depth is at
                    // most one.
                    if ((context?.isNightModeOn()).orFalse()) {
                        resolve(
                            context = context,
                            theme = KlarnaButtonTheme.DARK,
                            shape = shape
                        )
                    } else {
                        resolve(
                            context = context,
                            theme = KlarnaButtonTheme.LIGHT,
                            shape = shape
                        )
                    }
                }
            }
        }
    }

    @ColorInt
    private fun resolveColor(context: Context?, @ColorRes colorRes: Int): Int? {
        // Uses the Resources.getColor(int) overload, which takes no theme, so the value comes from
        // the resources alone; an unknown id makes Resources throw instead of returning null.
        return context?.resources?.getColor(colorRes)
    }

    private fun loadDrawable(context: Context?, @DrawableRes drawableRes: Int): Drawable? {
        // Only a null Context short-circuits to null; otherwise AppCompatResources.getDrawable
        // resolves the id with AppCompat's drawable handling.
        return when (context) {
            null -> null
            else -> AppCompatResources.getDrawable(context, drawableRes)
        }
    }
}
