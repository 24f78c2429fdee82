/*
 * Renders a sign-in button inside a caller-supplied ConstraintLayout and swaps its logo and label
 * for a spinner while sign-in runs. On construction it builds the logo, spinner and label views,
 * groups the logo and label, and adds them to the layout. It also constrains them and installs
 * touch and layout-change listeners. Colours, drawables and fonts come from a style resolved
 * afresh from the theme and shape on every access. As an Observer of the controller state, it
 * flips between content and spinner, using the spinner's visibility as the only record of which is
 * showing.
 */
package com.selviren.mobile.sdk.core.signin

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.klarnabutton.KlarnaButtonRenderer
import com.selviren.mobile.sdk.core.ui.BoundedImageView
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import kotlin.math.max

internal class SignInButtonRenderer(
    buttonView: ConstraintLayout,
    buttonTheme: KlarnaButtonTheme,
    buttonShape: KlarnaButtonShape,
    buttonLabel: KlarnaButtonLabel,
    parentComponent: SdkComponent?
) : KlarnaButtonRenderer(
    buttonTheme = buttonTheme,
    buttonShape = buttonShape,
    buttonLabel = buttonLabel,
    parentComponent = parentComponent
),
    Observer<SignInControllerState> {

    /**
     * The button view, held through a weak reference.
     */
    override val container: ConstraintLayout? by WeakReferenceDelegate(buttonView)

    /**
     * Returns the plain label; the text actually drawn comes from the styled copy kept in step by
     * setLabelText.
     */
    val labelText: String
        get() {
            return localLabelText
        }

    /**
     * Rebuilds the styled label only when the text differs, so setting the same string twice costs
     * nothing. The bold typeface is taken from the style current at the time of the call.
     */
    fun setLabelText(value: String) {
        if (localLabelText != value) {
            localLabelText = value
            localStyledLabel = createStyledText(value, boldTypeface)
        }
    }

    /**
     * Every label value maps to the same styled label text.
     */
    override val text: SpannableString get() = when (label) {
        KlarnaButtonLabel.KLARNA, KlarnaButtonLabel.KLARNA_PRODUCT ->
            localStyledLabel
    }

    /**
     * Returns the style of the button based on the [theme] and [shape].
     *
     * @return The style of the button based on the [theme] and [shape].
     */
    private val style
        get() = SignInButtonStyle.resolve(
            context = container?.context,
            theme = theme,
            shape = shape
        )

    /**
     * Each of these getters resolves the style again, so a theme or shape change shows up on the
     * next render. A collected container passes a null context to the style.
     */
    override val icon: Drawable?
        get() = style.getLogoDrawable(container?.context)

    override val iconColor: Int?
        get() = style.getLogoColor(container?.context)

    override val iconView: AppCompatImageView
        get() = labelLogoIconView

    override val background: Drawable
        get() = style.getBackgroundDrawable(container?.context)!!

    /**
     * Holds the logo's pressed colour; the touch listener tints the logo with it on ACTION_DOWN.
     */
    override val backgroundColor: Int?
        get() = style.getLogoPressedColor(container?.context)

    override val typeface: Typeface
        get() = style.getTypeface()

    override val textColor: Int?
        get() = style.getTextColor(container?.context)

    /**
     * Holds the text's pressed colour; the touch listener applies it to the label on ACTION_DOWN.
     */
    override val borderColor: Int?
        get() = style.getTextPressedColor(container?.context)

    /**
     * This default typeface is the one used to build the styled label, while typeface is the
     * style's own font.
     */
    override val boldTypeface: Typeface
        get() = style.getDefaultTypeface()

    override val textView: AppCompatTextView
        get() = labelTextView

    /**
     * Any Throwable from rendering is reported to the event handler and analytics instead of
     * reaching the caller.
     */
    override fun render() {
        try {
            super.render()

            // The spinner is tinted only when the style supplies a loading colour; otherwise it
            // keeps its current tint.
            getLoadingTintColor()?.let {
                labelProgressBarView.indeterminateTintList = ColorStateList.valueOf(it)
            }
        } catch (e: Throwable) {
            val error = KlarnaSignInError(
                "KlarnaSignInErrorRenderButtonFailed",
                "Failed to render Klarna Sign-in Button.",
                true,
                analyticsManager?.sessionId
            )
            // The error reaches a handler only when a component and its handler both exist;
            // analytics is sent regardless.
            klarnaComponent?.let { component ->
                component.eventHandler?.onError(component, error)
            }
            // A Throwable without a message produces the text "null" in this analytics message.
            sendAnalyticsEvent(createErrorEvent("signInRenderButtonExceptionError", "Failed to render Klarna Sign-in Button. " + "Error: Caught exception with message: ${e.message}"))
        }
    }

    /**
     * The padding of the button, read from the dimension resources.
     * This value will be used to calculate the minimum height and width of the button.
     */
    private val padding: Int =
        buttonView.resources.getDimensionPixelSize(R.dimen.sign_in_padding_klarna_inapp_sdk)

    /**
     * The minimum height of the button, this will take into account the minimum height of the text and icon.
     * We consider the [padding] on top and bottom of the text when it comes to the text view height.
     */
    val minHeight: Int
        get() = max(measureMinLabelHeight(), iconView.minimumHeight) + padding + padding

    /**
     * The minimum width of the button, this will take into account the minimum width of the text and icon.
     * We consider the [padding] before and after the text, as well as from the logo to the text.
     */
    val minWidth: Int
        get() = measureMinLabelWidth() + padding + max(iconView.width, iconView.minimumWidth) + padding + padding

    /**
     * The logo shown next to the label text.
     */
    private val labelLogoIconView: AppCompatImageView =
        BoundedImageView(buttonView.context).apply {
            // Ids are required because the ConstraintSet and the content Group refer to views only
            // by id.
            id = R.id.sign_in_logo_klarna_inapp_sdk
            isClickable = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            // With adjustViewBounds, the logo keeps its aspect ratio while staying between the min
            // and max dimension resources.
            adjustViewBounds = true
            minimumWidth = resources.getDimensionPixelSize(R.dimen.sign_in_logo_min_width_klarna_inapp_sdk)
            minimumHeight = resources.getDimensionPixelSize(R.dimen.sign_in_logo_min_height_klarna_inapp_sdk)
            maxWidth = resources.getDimensionPixelSize(R.dimen.sign_in_logo_max_width_klarna_inapp_sdk)
            maxHeight = resources.getDimensionPixelSize(R.dimen.sign_in_logo_max_height_klarna_inapp_sdk)
        }

    /**
     * The progress indicator, only visible while sign-in is in progress.
     */
    val labelProgressBarView: ProgressBar = ProgressBar(buttonView.context).apply {
        // The spinner starts INVISIBLE rather than GONE so it keeps its size in the layout;
        // isLoading also relies on its visibility being exactly VISIBLE.
        id = R.id.sign_in_loading_klarna_inapp_sdk
        isClickable = false
        isIndeterminate = true
        visibility = View.INVISIBLE
    }

    /**
     * Returns null when the style has no loading colour, and render then leaves the tint
     * unchanged.
     */
    fun getLoadingTintColor(): Int? {
        return style.getLoadingColor(container?.context)
    }

    /**
     * Whenever the sign in button controller state changes,
     * we update the loading state of the button.
     */
    override fun onChanged(value: SignInControllerState?) {
        // A null state is ignored. A change is made only when the spinner's visibility disagrees
        // with the state, so repeated Auth or TokenExchange states do not re-trigger showLoading.
        value?.let {
            if (it.isInProgress() && !isLoading()) {
                showLoading()
            } else if (!it.isInProgress() && isLoading()) {
                showButtonContent()
            }
        }
    }

    /**
     * Because this is a `when` expression with no else branch, every new controller state must be
     * classified here before the code compiles.
     */
    private fun SignInControllerState.isInProgress(): Boolean {
        return when (this) {
            is SignInControllerState.Idle -> false
            is SignInControllerState.Auth, is SignInControllerState.TokenExchange -> true
        }
    }

    /**
     * Hiding the group hides both the logo and the label in one step.
     */
    private fun showLoading() {
        contentGroup.visibility = View.INVISIBLE
        labelProgressBarView.visibility = View.VISIBLE
    }

    private fun showButtonContent() {
        contentGroup.visibility = View.VISIBLE
        labelProgressBarView.visibility = View.INVISIBLE
    }

    /**
     * The spinner's visibility is the only loading flag; code that changes it directly also
     * changes this result.
     */
    private fun isLoading(): Boolean {
        return labelProgressBarView.visibility == View.VISIBLE
    }

    /**
     * The label is shown as text, and is centered in the view.
     */
    private val labelTextView: AppCompatTextView = AppCompatTextView(buttonView.context).apply {
        // The label has an id so the Group and ConstraintSet can reference it.
        id = R.id.sign_in_text_klarna_inapp_sdk
        maxLines = 1
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER

        // Sets 16sp as the starting size; the autosize setup below then shrinks it as needed.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

        // freezesText keeps the displayed text when the view's state is saved and restored.
        freezesText = true

        isClickable = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // Uniform autosizing runs from 12sp to 16sp in 1sp steps. The 12sp floor is what
        // measureMinLabelWidth and measureMinLabelHeight read back, in pixels.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            12,
            16,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * We use a group to manage both the icon and the text.
     * This will make it easier to hide both of them when the loading state is active.
     *
     * @see arrangeViewsCenterAligned
     */
    val contentGroup: Group = Group(buttonView.context).apply {
        // The id is generated at runtime so the group can be added to the layout and referenced
        // without a resource id.
        id = ViewCompat.generateViewId()
        // This declaration must follow labelTextView and labelLogoIconView, because reading their
        // ids before they are initialised would fail.
        referencedIds = intArrayOf(textView.id, iconView.id)
    }

    /**
     * The label text, initially the default text from the string resources.
     */
    private var localLabelText: String = buttonView.resources.getString(R.string.sign_in_text_default_klarna_inapp_sdk)

    /**
     * The styled copy starts from the default string resource and is replaced only through
     * setLabelText.
     */
    private var localStyledLabel = createStyledText(localLabelText, boldTypeface)

    /**
     * Runs after every property initialiser above it, so all views, the group and the padding
     * already exist when they are added to the layout.
     */
    init {
        setUpButtonView()
    }

    /**
     * Adds the logo, progress indicator, label and group to the button view if missing,
     * arranges them and installs the touch handling.
     */
    private fun setUpButtonView() {
        // If the weak reference has already been cleared, no views are added and no listeners are
        // installed.
        val layout = container ?: return
        layout.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Equal padding on all four sides matches the two padding terms that minHeight adds.
        layout.setPadding(padding, padding, padding, padding)
        // Each indexOfChild check stops a repeated setup on the same layout from adding the same
        // child twice.
        if (layout.indexOfChild(iconView) == -1) {
            layout.addView(
                iconView,
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        // The dimension resources give only the spinner's first size; the layout-change listener
        // later resizes it to match the logo.
        if (layout.indexOfChild(labelProgressBarView) == -1) {
            layout.addView(
                labelProgressBarView,
                ConstraintLayout.LayoutParams(
                    layout.resources.getDimensionPixelSize(R.dimen.sign_in_loading_width_klarna_inapp_sdk),
                    layout.resources.getDimensionPixelSize(R.dimen.sign_in_loading_height_klarna_inapp_sdk)
                )
            )
        }
        // The full width plus a match-constraint height lets the label fill the space between its
        // top and bottom constraints, which gives autosizing a bounded area.
        if (layout.indexOfChild(textView) == -1) {
            layout.addView(
                textView,
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
            )
        }
        // The group is added after the views it references.
        if (layout.indexOfChild(contentGroup) == -1) {
            layout.addView(contentGroup)
        }
        arrangeViewsCenterAligned()

        // Switches to the pressed colors while touched; the touch event is not consumed.
        layout.setOnTouchListener { _, event ->
            when (event.action) {
                // On press, the label and logo switch to the style's pressed colours; a null
                // colour leaves the current one in place.
                MotionEvent.ACTION_DOWN -> {
                    borderColor?.let { color ->
                        textView.setTextColor(color)
                    }
                    backgroundColor?.let { logoColor ->
                        iconView.setColorFilter(logoColor)
                    }
                }
                // On release or cancel, the normal colours come back. ACTION_MOVE and other
                // actions change nothing.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    textColor?.let { color ->
                        textView.setTextColor(color)
                    }
                    iconColor?.let { logoColor ->
                        iconView.setColorFilter(logoColor)
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the layout's own click handling
            // still receives it.
            false
        }
    }

    private fun measureMinLabelWidth(): Int {
        // Measures the label at the autosize minimum, giving the narrowest width the text can
        // reach.
        return measureTextWidth(text.toString(), TextViewCompat.getAutoSizeMinTextSize(this.labelTextView).toFloat())
    }

    /**
     * Measures at the label's current text size, in pixels, which autosizing may already have
     * reduced.
     */
    private fun measureLabelWidth(): Int {
        return measureTextWidth(this.text.toString(), this.labelTextView.textSize)
    }

    private fun measureTextWidth(text: String, textSize: Float): Int {
        // The text view's paint is copied so that changing the size here never alters the label's
        // own rendering.
        val paint = Paint(this.labelTextView.paint).apply { this.textSize = textSize }
        return paint.measureText(text).toInt()
    }

    private fun measureTextHeight(text: String, textSize: Float): Int {
        val paint = Paint(this.labelTextView.paint).apply { this.textSize = textSize }
        val bounds = Rect()
        // getTextBounds returns the ink bounds of these exact characters, so a label without
        // descenders measures shorter than the font's full line height.
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.height()
    }

    private fun measureMinLabelHeight(): Int {
        return measureTextHeight(text.toString(), TextViewCompat.getAutoSizeMinTextSize(this.labelTextView).toFloat())
    }

    /**
     * Arrange the views in the center of the constraint layout
     *
     * This method is called when the button view is set up
     *
     * @see arrangeViewsLeftAligned
     */
    private fun arrangeViewsCenterAligned() {
        val constraintLayout = container ?: return
        val constraintSet = ConstraintSet()
        // Cloning first keeps every existing constraint of the layout's children; the connect
        // calls below then add to or overwrite them.
        constraintSet.clone(container)

        // Joining both sides of each view to the parent centres it horizontally and vertically.
        constraintSet.connect(labelLogoIconView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(labelLogoIconView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(labelLogoIconView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(labelLogoIconView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        constraintSet.connect(labelTextView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(labelTextView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(labelTextView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(labelTextView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        constraintSet.connect(labelProgressBarView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(labelProgressBarView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(labelProgressBarView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(
            labelProgressBarView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        // Before applyTo, constraintLayout and container point to the same view, which was already
        // null-checked above.
        constraintSet.applyTo(container)

        // The body runs only when the size changes. That stops the layoutParams updates, which
        // request another layout, from repeating forever once the size settles.
        constraintLayout.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                // The spinner takes the logo's measured size, so the two occupy the same square
                // when loading.
                val loadingLayoutParam = labelProgressBarView.layoutParams as ConstraintLayout.LayoutParams
                loadingLayoutParam.width = iconView.width
                loadingLayoutParam.height = iconView.height
                labelProgressBarView.layoutParams = loadingLayoutParam

                // The label's left padding reserves the logo's width plus the gap. For example,
                // padding 8 and a 24-pixel logo give 32 pixels.
                val logoPadding = padding + iconView.width
                labelTextView.setPadding(logoPadding, 0, 0, 0)

                val logoLayoutParam = iconView.layoutParams as ConstraintLayout.LayoutParams
                // With both horizontal sides joined to the parent, this right margin centres the
                // logo in the space left of padding plus the label width, which pulls it to the
                // left of the centred text.
                logoLayoutParam.rightMargin =
                    padding + measureLabelWidth()

                iconView.layoutParams = logoLayoutParam
            }
        }
        // Sets the logo's drawable as the label's start compound drawable; the drawable is
        // whatever the logo holds when this runs.
        TextViewCompat.setCompoundDrawablesRelative(labelTextView, iconView.drawable, null, null, null)
    }

    /**
     * Arrange the logo at the start of the constraint layout, with the label centered
     *
     * @see arrangeViewsCenterAligned
     */
    private fun arrangeViewsLeftAligned() {
        // Same null guard and clone-then-connect sequence as the centred arrangement.
        val constraintLayout = container ?: return
        val constraintSet = ConstraintSet()
        constraintSet.clone(container)

        // The logo is joined only on its left, top and bottom, so it sits at the start edge and is
        // centred vertically.
        constraintSet.connect(
            labelLogoIconView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            labelLogoIconView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            labelLogoIconView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        // The label is still joined on all four sides, so it spans the full width.
        constraintSet.connect(
            labelTextView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            labelTextView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            labelTextView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            labelTextView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            labelProgressBarView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            labelProgressBarView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            labelProgressBarView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        constraintSet.connect(
            labelProgressBarView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.applyTo(container)

        // The same size-change guard as in the centred arrangement prevents repeated relayout from
        // the layoutParams update.
        constraintLayout.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                val loadingLayoutParam = labelProgressBarView.layoutParams as ConstraintLayout.LayoutParams
                loadingLayoutParam.width = iconView.width
                loadingLayoutParam.height = iconView.height
                labelProgressBarView.layoutParams = loadingLayoutParam

                val logoPadding = padding + iconView.width
                // Equal left and right padding of padding plus the logo's width keeps the text
                // centred across the whole button while clearing the logo on the left.
                labelTextView.setPadding(logoPadding, 0, logoPadding, 0)
            }
        }
    }
}
