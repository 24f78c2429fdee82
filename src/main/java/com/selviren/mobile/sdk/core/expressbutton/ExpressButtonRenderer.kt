package com.selviren.mobile.sdk.core.expressbutton

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButton
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButtonError
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.klarnabutton.KlarnaButtonRenderer
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.isNightModeOn

/**
 * Renders the express button into the [KlarnaExpressButton] layout itself: the logo and the label
 * side by side on a background whose colours follow the button theme and whose corners follow the
 * button shape. Theme, shape and label are read again on every render().
 */
internal class ExpressButtonRenderer(
    keb: KlarnaExpressButton,
    buttonTheme: KlarnaButtonTheme,
    buttonShape: KlarnaButtonShape,
    buttonLabel: KlarnaButtonLabel,
    controller: ExpressButtonController?
) : KlarnaButtonRenderer(
    buttonTheme = buttonTheme,
    buttonShape = buttonShape,
    buttonLabel = buttonLabel,
    parentComponent = controller
) {

    /**
     * The button view, held through a weak reference.
     */
    override val container: KlarnaExpressButton? by WeakReferenceDelegate(keb)

    /**
     * One line only, so a long label never grows the button's height. SP units scale with the
     * user's font size.
     */
    override val textView: AppCompatTextView = AppCompatTextView(keb.context).apply {
        maxLines = 1
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        // Clicks go to the button itself.
        isClickable = false
    }

    /**
     * With adjustViewBounds, the logo is scaled down to the dimen height and keeps its aspect
     * ratio.
     */
    override val iconView: AppCompatImageView = AppCompatImageView(keb.context).apply {
        isClickable = false
        adjustViewBounds = true
        maxHeight = resources.getDimensionPixelSize(R.dimen.express_button_logo_height)
    }

    /**
     * AUTO follows the system's night mode; the other themes are used as they are.
     */
    private val resolvedTheme: KlarnaButtonTheme
        get() = when (theme) {
            // Night mode is checked on every read, so each render uses the mode at that moment.
            KlarnaButtonTheme.AUTO ->
                if (textView.context.isNightModeOn()) KlarnaButtonTheme.DARK else KlarnaButtonTheme.LIGHT
            else -> theme
        }

    override val background: Drawable
        get() = GradientDrawable().apply {
            // A new drawable on every read. The when has no else, so a new shape constant must be
            // handled here before this compiles.
            cornerRadius = when (this@ExpressButtonRenderer.shape) {
                KlarnaButtonShape.ROUNDED_RECT -> textView.resources.getDimension(R.dimen.express_button_corner_radius)
                KlarnaButtonShape.RECTANGLE -> 0F
                // Drawn corners are capped at half the button's height, which rounds both ends.
                KlarnaButtonShape.PILL -> textView.resources.getDimension(R.dimen.express_button_pill_corner_radius)
            }
            // A null colour sets no fill, and a null border colour draws no stroke.
            backgroundColor?.let { setColor(it) }
            borderColor?.let { setStroke(textView.resources.getDimensionPixelSize(R.dimen.express_button_border_width), it) }
        }

    /**
     * One logo for every theme, tinted with [iconColor].
     */
    override val icon: Drawable?
        get() = AppCompatResources.getDrawable(textView.context, R.drawable.logo_klarna_letter_black_klarna_inapp_sdk)

    override val text: SpannableString
        get() = createStyledText(
            textView.resources.getString(
                when (label) {
                    // Exhaustive without else, so a new label constant fails to compile until it
                    // gets a string here.
                    KlarnaButtonLabel.KLARNA -> R.string.express_button_label
                    KlarnaButtonLabel.KLARNA_PRODUCT -> R.string.express_button_product_label
                }
            ),
            boldTypeface
        )

    /**
     * The logo takes the text colour, so logo and label always match.
     */
    override val iconColor: Int?
        get() = textColor

    /**
     * After AUTO is resolved, any theme other than LIGHT or DARK gets the brand colour.
     */
    override val backgroundColor: Int?
        get() = color(
            when (resolvedTheme) {
                KlarnaButtonTheme.LIGHT -> R.color.express_button_light_color
                KlarnaButtonTheme.DARK -> R.color.express_button_dark_color
                else -> R.color.express_button_brand_color
            }
        )

    /**
     * Only the light theme has a border, so the button stands out on a light screen.
     */
    override val borderColor: Int?
        get() = if (resolvedTheme == KlarnaButtonTheme.LIGHT) color(R.color.express_button_dark_color) else null

    /**
     * Dark text on every theme except DARK, the brand theme included.
     */
    override val textColor: Int?
        get() = color(
            if (resolvedTheme == KlarnaButtonTheme.DARK) R.color.express_button_light_color else R.color.express_button_dark_color
        )

    override val typeface: Typeface = Typeface.DEFAULT

    override val boldTypeface: Typeface = Typeface.DEFAULT_BOLD

    init {
        // Views are added once, here. The logo is added first, so it sits at the start side of the
        // label.
        keb.orientation = LinearLayout.HORIZONTAL
        keb.gravity = Gravity.CENTER
        keb.minimumHeight = textView.resources.getDimensionPixelSize(R.dimen.express_button_min_height)
        // One padding serves all four sides and also the gap between logo and label.
        val padding = textView.resources.getDimensionPixelSize(R.dimen.express_button_padding)
        keb.setPadding(padding, padding, padding, padding)
        keb.addView(iconView)
        keb.addView(
            textView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { marginStart = padding }
        )
    }

    /**
     * A failure while rendering is reported to the button's event handler and as an error event,
     * and never rethrown.
     */
    override fun render() {
        try {
            super.render()
        } catch (e: Throwable) {
            // Carries the session id of the tree's analytics, so it matches the logged events. It
            // is null when no manager is above.
            val error = KlarnaExpressButtonError(
                KlarnaExpressButtonError.KlarnaExpressButtonErrorRender,
                "Failed to render Northpay Express Button.",
                true,
                analyticsManager?.sessionId
            )
            // No handler is told when there is no component or no event handler. The analytics
            // event is sent regardless.
            klarnaComponent?.let { component ->
                component.eventHandler?.onError(component, error)
            }
            // The exception's message is appended, e.g. "... Error: null" when it has none.
            sendAnalyticsEvent(createErrorEvent("kebErrorRender", "${error.message} Error: ${e.message}"))
        }
    }

    /**
     * Resolved through textView's resources, the context the button was built with.
     */
    private fun color(colorRes: Int): Int = textView.resources.getColor(colorRes)
}
