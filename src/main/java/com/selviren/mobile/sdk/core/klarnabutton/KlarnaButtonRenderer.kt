/*
 * Base for button renderers. Subclasses supply the views, drawables, colours, styled text and
 * typefaces, and render() pushes them onto the views in the order background, text, icon. theme,
 * shape and label are mutable properties that subclasses can read, and createStyledText lets them
 * build text spans with a chosen typeface.
 */
package com.selviren.mobile.sdk.core.klarnabutton

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.ui.CustomTypefaceSpan
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Base renderer for Klarna buttons.
 * Handles shared styling logic for different button layouts.
 */
abstract class KlarnaButtonRenderer internal constructor(
    buttonTheme: KlarnaButtonTheme,
    buttonShape: KlarnaButtonShape,
    buttonLabel: KlarnaButtonLabel,
    parentComponent: SdkComponent?
) : SdkComponent {

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    var theme: KlarnaButtonTheme = buttonTheme
    var shape: KlarnaButtonShape = buttonShape
    var label: KlarnaButtonLabel = buttonLabel
    /**
     * container and iconView may be null, in which case the background or icon step does nothing,
     * while textView must always exist.
     */
    abstract val container: ViewGroup?
    abstract val textView: AppCompatTextView
    abstract val iconView: AppCompatImageView?

    abstract val background: Drawable
    abstract val icon: Drawable?
    abstract val text: SpannableString

    /**
     * When a colour is null, the matching view keeps whatever colour or filter it already had
     * instead of being reset.
     */
    abstract val iconColor: Int?
    abstract val backgroundColor: Int?
    abstract val borderColor: Int?
    abstract val textColor: Int?

    abstract val typeface: Typeface
    abstract val boldTypeface: Typeface

    /**
     * Renders button styles and contents into container view.
     */
    open fun render() {
        applyBackground()
        applyText()
        applyIcon()
    }

    private fun applyBackground() {
        container?.background = background
    }

    private fun applyText() {
        textView.apply {
            setText(this@KlarnaButtonRenderer.text)
            textColor?.let { setTextColor(it) }
        }
    }

    private fun applyIcon() {
        val imageView = iconView
        // A null icon clears any image the view was showing.
        imageView?.setImageDrawable(icon)
        iconColor?.let { imageView?.setColorFilter(it) }
    }

    /**
     * Creates a styled text span using the provided typeface.
     */
    fun createStyledText(content: String, typeface: Typeface?): SpannableString {
        return SpannableString(content).apply {
            // The span covers the whole string from 0 to length. SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at either edge unstyled, and a null typeface is passed to
            // CustomTypefaceSpan as is.
            setSpan(CustomTypefaceSpan(typeface), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
