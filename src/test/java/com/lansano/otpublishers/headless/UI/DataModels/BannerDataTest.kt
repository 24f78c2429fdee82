/*
 * Checks three helpers of BannerData through one builder that varies only four constructor
 * arguments. The first helper decides which of the first two buttons is enabled under the
 * cookie-setting and display-link flags. The second, removeJsonSymbols, flattens a JSON string
 * array into comma-separated text, and the third is when hasIABType holds. Each assertion builds
 * its own banner, so no state carries from one check to the next.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BannerDataTest {

    /**
     * Every other constructor argument is a fixed positional value, and the four defaults switch
     * everything on, so each test changes just one of them.
     */
    private fun banner(cookieSetting: Boolean = true, displayLink: Boolean = true, iab: Boolean = true, iabType: String? = "2.2") =
        BannerData(
            "more", null, false, "reject", displayLink, null, null, null, null, null, null, null,
            true, cookieSetting, "after", iab, iabType, "title", "desc", BannerUIProperty(), null
        )

    @Test
    fun buttonsZeroAndOneFollowTheDisplayLinkOthersAreOff() {
        // Button 0 is on only when the cookie setting and the display link are both on. Button 1
        // is on only when the cookie setting is on and the display link is off. Index 2 stays off
        // even with every flag on.
        assertTrue(banner(displayLink = true).isButtonEnabled(0))
        assertFalse(banner(displayLink = true).isButtonEnabled(1))
        assertFalse(banner(displayLink = false).isButtonEnabled(0))
        assertTrue(banner(displayLink = false).isButtonEnabled(1))
        assertFalse(banner(cookieSetting = false).isButtonEnabled(0))
        assertFalse(banner(cookieSetting = false, displayLink = false).isButtonEnabled(1))
        assertFalse(banner().isButtonEnabled(2))
    }

    @Test
    fun removeJsonSymbolsTurnsAJsonArrayIntoAList() {
        // Brackets, quotes and the backslash before the colon are removed while the commas stay,
        // so the three-item array becomes a,b,c:d.
        assertEquals("a,b,c:d", banner().removeJsonSymbols("[\"a\",\"b\",\"c\\:d\"]"))
    }

    @Test
    fun hasIabTypeNeedsIabEnabledAndANonEmptyType() {
        // The defaults give an enabled IAB flag and type 2.2. Clearing the flag, or passing an
        // empty or null type, each makes hasIABType false.
        assertTrue(banner().hasIABType)
        assertFalse(banner(iab = false).hasIABType)
        assertFalse(banner(iabType = "").hasIABType)
        assertFalse(banner(iabType = null).hasIABType)
    }
}
