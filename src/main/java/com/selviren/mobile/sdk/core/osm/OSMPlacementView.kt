/*
 * Renders a placement message as a horizontal row with a badge image and one styled text view,
 * both created and attached once during construction. The bind method stores the view model, then
 * either hides every child or, when a configuration with content exists, paints the background,
 * toggles the badge and builds the text. The text joins the main line, an optional link row and
 * legal copy with newlines. Its link spans send taps back through openUrl to the stored view
 * model. Colors and fonts are looked up on each use from the theme in the view model's client
 * parameters, so bind must set the view model before any styling runs.
 */
package com.selviren.mobile.sdk.core.osm

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.selviren.mobile.R
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigContent
import com.selviren.mobile.sdk.core.ui.CustomTypefaceSpan
import com.selviren.mobile.sdk.core.ui.SpannableLinkMovementMethod
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * Displays Klarna-branded messages in a predefined format.
 *
 * **Note:** OSM will not display a message if the placement configuration or its content is missing.
 *
 * The theme of the client parameters sets the color scheme for the message.
 * By default, OSM uses the LIGHT theme.
 */
class OSMPlacementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    parentComponent: SdkComponent,
) :
    LinearLayout(context, attrs, defStyleAttr), SdkComponent {

    /** The view model that is used internally to handle the data incoming from the OSM service */
    private var viewModel: OSMViewModel? = null

    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * View that displays the Klarna badge.
     */
    private val badgeImage: AppCompatImageView

    /**
     * View that displays the main text.
     */
    private val mainText: TextView

    /**
     * The badge is created first and added first by addViews, so it sits at the start of the row,
     * before the text.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        badgeImage = AppCompatImageView(context).apply {
            id = R.id.osm_badge_image_klarna_inapp_sdk
            scaleType = ImageView.ScaleType.FIT_CENTER
            // Gives the badge a minimum height from the dimension resource, whatever the
            // drawable's scaled size.
            minimumHeight = context.resources.getDimensionPixelSize(R.dimen.osm_badge_min_height_klarna_inapp_sdk)
        }
        mainText = TextView(context).apply {
            id = R.id.osm_main_text_klarna_inapp_sdk
        }
        addViews()
    }

    /**
     * Binds the model to the View.
     * This binding is responsible for updating the text of the message and applying the correct CTA actions.
     * It also hides/shows the message according to the configuration given.
     *
     * @param osmViewModel OSMViewModel instance to bind to the View.
     */
    internal fun bind(osmViewModel: OSMViewModel) {
        // Stored before anything else, because getCurrentStyle reads the theme from it and link
        // clicks later call openUrl on it; a bind with no configuration still replaces the
        // previous model.
        this.viewModel = osmViewModel
        // With no configuration there is nothing to show, so every child is hidden and the method
        // returns early; null content below takes the same path.
        val configuration = osmViewModel.placementConfig ?: run {
            hideAll()
            return
        }
        val content = configuration.content
        if (content != null) {
            // The background is applied before the badge and text, which each set their own
            // visibility and so undo an earlier hideAll.
            applyBackground()
            updateBadge(content)
            renderText(content)
        } else {
            hideAll()
        }
    }

    /**
     * Hides all child views of the OSM view.
     */
    private fun hideAll() {
        // The androidx isVisible = false sets GONE, so hidden children take no space in the row.
        for (i in 0 until childCount) {
            getChildAt(i).isVisible = false
        }
    }

    private fun logError(message: String) {
        Log.e(TAG, message)
    }

    private fun applyBackground() {
        val style = getCurrentStyle()
        setBackgroundColor(style.getBackgroundColor(context))
    }

    /**
     * Updates the visibility of a [TextView] according to the length of its text content.
     */
    private fun updateVisibility(textView: TextView) {
        val text = textView.text
        // Empty text collapses the view to GONE; non-empty text makes it visible again after an
        // earlier hideAll or collapse.
        if (text.isEmpty()) {
            textView.isGone = true
        } else {
            textView.isVisible = true
        }
    }

    /**
     * Adds the child views to the OSM view if they are not added yet.
     */
    private fun addViews() {
        // indexOfChild returns -1 for a view that is not attached yet, so repeated calls add each
        // child at most once.
        if (indexOfChild(badgeImage) == -1) {
            // The badge has a fixed width from resources and an end margin that separates it from
            // the text.
            val layoutParams = LayoutParams(context.resources.getDimensionPixelSize(R.dimen.osm_badge_width_klarna_inapp_sdk), LayoutParams.WRAP_CONTENT).apply {
                marginEnd = context.resources.getDimensionPixelSize(R.dimen.osm_padding_klarna_inapp_sdk)
            }
            addView(badgeImage, layoutParams)
        }
        if (indexOfChild(mainText) == -1) {
            // MATCH_PARENT lets the text take the width left over after the badge in the
            // horizontal row.
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            addView(mainText, layoutParams)
        }
    }

    private fun openUrl(url: String?) {
        // There are two failure paths, a null url and a missing view model. Each one logs and
        // sends an osmFailedToOpenUrl error event with its own message instead of opening
        // anything.
        url?.let {
            viewModel?.openUrl(it) ?: run {
                logError("OSMViewModel can not be null")
                sendAnalyticsEvent(createErrorEvent("osmFailedToOpenUrl", "OSM tried to open a url but the OSMViewModel was null."))
            }
        } ?: run {
            logError("placement parameters can not be null")
            sendAnalyticsEvent(createErrorEvent("osmFailedToOpenUrl", "OSM tried to open a url which was null."))
        }
    }

    /**
     * Called right before the text is set, so each render reapplies font, color and 14sp size from
     * the current theme. The link color equals the foreground color, so links match the body text.
     */
    private fun styleTextView(textView: TextView) {
        val typeface = getCurrentStyle().getTextFont(context)
        val foregroundColor = getCurrentStyle().getForegroundColor(context)
        textView.typeface = typeface
        textView.setTextColor(foregroundColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        // A ClickableSpan only receives taps when its TextView has a movement method, so without
        // this line the links would never reach openUrl.
        textView.movementMethod = SpannableLinkMovementMethod()
        textView.setLinkTextColor(foregroundColor)
    }

    /**
     * The whole label becomes one clickable span; SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing
     * over text appended after it, such as the separating space.
     */
    private fun createLinkSpan(text: String, url: String): SpannableString {
        val span = SpannableString(text)
        // Looked up once here and captured by the span, so a later theme change reaches the link
        // only when the text is rebuilt.
        val typeface = getCurrentStyle().getTextFont(context)

        span.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openUrl(url)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // super applies the paint's link color and underline; only the typeface is
                    // replaced afterwards.
                    super.updateDrawState(ds)
                    ds.typeface = typeface
                }
            },
            0,
            span.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    private fun getCurrentStyle(): OSMStyle {
        return OSMStyle.fromTheme(context, viewModel?.clientParams?.theme)
    }

    /**
     * An action is used only when both its label and url are non-blank. A space goes before the
     * prequalify link only if a learn-more link came first: "Learn more" and "Prequalify" give
     * "Learn more Prequalify", while prequalify alone gives just "Prequalify".
     */
    private fun buildLinksText(content: PlacementConfigContent): CharSequence {
        val ssb = SpannableStringBuilder()
        content.actionLearnMore?.let {
            val label = it.label
            val url = it.url
            if (!label.isNullOrBlank() && !url.isNullOrBlank()) {
                ssb.append(createLinkSpan(label, url))
            }
        }
        content.actionPrequalify?.let {
            val label = it.label
            val url = it.url
            if (!label.isNullOrBlank() && !url.isNullOrBlank()) {
                val span = createLinkSpan(label, url)
                if (ssb.isNotEmpty()) ssb.append(" ")
                ssb.append(span)
            }
        }
        return ssb
    }

    /**
     * Yields plain legal copy with no spans, or an empty builder when the value is null or blank.
     */
    private fun buildLegalText(content: PlacementConfigContent): CharSequence {
        val ssb = SpannableStringBuilder()
        content.textLegal?.let {
            val value = it.value
            if (!value.isNullOrBlank()) {
                ssb.append(value)
            }
        }
        return ssb
    }

    private fun buildMainText(content: PlacementConfigContent): CharSequence {
        val ssb = SpannableStringBuilder()
        content.textMain?.let {
            val value = it.value
            if (!value.isNullOrBlank()) {
                ssb.append(value)
            }
        }
        // Any non-null klarnaLogo adds the fixed word "Klarna." in the headline font at 16sp,
        // after a space when main text comes before it; the logo's own fields are not read.
        content.klarnaLogo?.let {
            val boldText = "Klarna."
            val span = SpannableString(boldText)
            // Retrieve the headline font as a Typeface
            val headlineFont = getCurrentStyle().getHeadlineFont(context)

            // Create a CustomTypefaceSpan to set the headline font
            val customTypefaceSpan = CustomTypefaceSpan(headlineFont)
            customTypefaceSpan.setTextSize(context, TypedValue.COMPLEX_UNIT_SP, 16.0f)

            span.setSpan(
                customTypefaceSpan,
                0,
                span.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (ssb.isNotEmpty()) ssb.append(" ")
            ssb.append(span)
        }
        return ssb
    }

    /**
     * Sections are joined with newlines, but links and legal text are added only when text already
     * exists. With empty main text and no logo, the links are dropped, and so is the legal text,
     * because the builder is still empty. Main "Pay later" plus legal "Terms apply" gives "Pay
     * later\nTerms apply".
     */
    private fun renderText(content: PlacementConfigContent) {
        val ssb = SpannableStringBuilder()
        ssb.append(buildMainText(content))

        val links = buildLinksText(content)
        if (ssb.isNotEmpty() && links.isNotEmpty()) {
            ssb.append("\n")
            ssb.append(links)
        }

        val legal = buildLegalText(content)
        if (ssb.isNotEmpty() && legal.isNotEmpty()) {
            ssb.append("\n")
            ssb.append(legal)
        }

        // Styling comes before the text is set; updateVisibility then hides the view if every
        // section came out empty.
        styleTextView(mainText)
        mainText.text = ssb
        updateVisibility(mainText)
    }

    private fun updateBadge(content: PlacementConfigContent) {
        // Only the presence of klarnaBadge matters; the image always comes from the bundled badge
        // drawable.
        content.klarnaBadge?.let {
            badgeImage.isVisible = true
            badgeImage.setImageResource(R.drawable.badge_klarna_inapp_sdk)
        } ?: run {
            hideBadge()
        }
    }

    private fun hideBadge() {
        badgeImage.isGone = true
    }

    /**
     * TAG is the log tag that logError passes to Log.e.
     */
    companion object {
        /**
         * Constant String used as the tag for logs.
         */
        const val TAG = "KlarnaOSM"
    }
}
