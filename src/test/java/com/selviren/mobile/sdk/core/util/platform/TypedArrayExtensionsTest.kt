/*
 * Checks the TypedArray extension readers. Robolectric attribute sets supply XML enum names,
 * obtainStyledAttributes resolves them against the sign-in button and express button styleables,
 * and each reader turns the stored value into its API enum constant or string. An attribute left
 * out of the set reads as null, not as a default. Each TypedArray is recycled at the end of the
 * block that reads it.
 */
package com.selviren.mobile.sdk.core.util.platform

import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TypedArrayExtensionsTest {

    /**
     * A getter, so each use fetches the current Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun xmlEnumValuesReadAsTheirConstantsAndAbsentOnesAsNull() {
        // The values are XML enum names that the readers must map to constants, for example
        // "alternative2" to ALTERNATIVE_2 and "oc" to OC.
        val signIn = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.klarnaEnvironment, "staging")
            .addAttribute(R.attr.klarnaRegion, "oc")
            .addAttribute(R.attr.klarnaTheme, "automatic")
            .addAttribute(R.attr.klarnaResourceEndpoint, "alternative2")
            .addAttribute(R.attr.klarnaLoggingLevel, "verbose")
            .addAttribute(R.attr.klarnaReturnUrl, "app://return")
            .build()
        // with makes the TypedArray the receiver, so the extension readers are called on it
        // directly.
        with(context.obtainStyledAttributes(signIn, R.styleable.KlarnaSignInButton)) {
            assertEquals(KlarnaEnvironment.STAGING, getKlarnaEnvironment(R.styleable.KlarnaSignInButton_klarnaEnvironment))
            assertEquals(KlarnaRegion.OC, getKlarnaRegion(R.styleable.KlarnaSignInButton_klarnaRegion))
            assertEquals(KlarnaTheme.AUTOMATIC, getKlarnaTheme(R.styleable.KlarnaSignInButton_klarnaTheme))
            assertEquals(
                KlarnaResourceEndpoint.ALTERNATIVE_2,
                getKlarnaResourceEndpoint(R.styleable.KlarnaSignInButton_klarnaResourceEndpoint)
            )
            assertEquals(KlarnaLoggingLevel.Verbose, getKlarnaLoggingLevel(R.styleable.KlarnaSignInButton_klarnaLoggingLevel))
            // A plain string attribute is read back unchanged.
            assertEquals("app://return", getStringValue(R.styleable.KlarnaSignInButton_klarnaReturnUrl))
            // The client id attribute is never added to the set, so it reads as null.
            assertNull(getStringValue(R.styleable.KlarnaSignInButton_KlarnaSignInButtonClientId))
            // The array is released here, so nothing in this block reads it after this call.
            recycle()
        }

        // A second set that holds only the button attributes.
        val button = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.klarnaButtonShape, "pill")
            .addAttribute(R.attr.klarnaButtonTheme, "dark")
            .addAttribute(R.attr.klarnaButtonLabel, "klarna")
            .build()
        with(context.obtainStyledAttributes(button, R.styleable.KlarnaExpressButton)) {
            assertEquals(KlarnaButtonShape.PILL, getButtonShapeValue(R.styleable.KlarnaExpressButton_klarnaButtonShape))
            assertEquals(KlarnaButtonTheme.DARK, getButtonThemeValue(R.styleable.KlarnaExpressButton_klarnaButtonTheme))
            assertEquals(KlarnaButtonLabel.KLARNA, getButtonLabelValue(R.styleable.KlarnaExpressButton_klarnaButtonLabel))
            // The environment attribute is part of this styleable but not set here, so it reads as
            // null.
            assertNull(getKlarnaEnvironment(R.styleable.KlarnaExpressButton_klarnaEnvironment))
            recycle()
        }
    }
}
