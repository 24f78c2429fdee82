/*
 * Carries the text, colors, flags and UI property objects for a banner, plus three derived checks.
 * isButtonEnabled picks which form of the settings control applies, removeJsonSymbols cleans a
 * description string, and hasIABType gates on the IAB fields.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.GlobalUIProperty

data class BannerData(
    val alertMoreInfoText: String,
    val alertAllowCookiesText: String?,
    val bannerShowRejectAllButton: Boolean,
    val bannerRejectAllButtonText: String,
    val bannerSettingButtonDisplayLink: Boolean,
    val bannerMPButtonColor: String?,
    val bannerMPButtonTextColor: String?,
    val textColor: String?,
    val buttonColor: String?,
    val buttonTextColor: String?,
    val backgroundColor: String?,
    val bannerLinksTextColor: String?,
    val showBannerAcceptButton: Boolean,
    val showBannerCookieSetting: Boolean,
    val bannerAdditionalDescPlacement: String,
    val isIABEnabled: Boolean,
    val iABType: String?,
    val bannerDPDTitle: String,
    val bannerDPDDescription: String,
    val otBannerUIProperty: BannerUIProperty,
    val otGlobalUIProperty: GlobalUIProperty?
) {
    /**
     * Code 0 is true when settings is shown as a link, code 1 when shown but not as a link, any
     * other code false. With showBannerCookieSetting true and bannerSettingButtonDisplayLink
     * false, 0 gives false and 1 gives true, so at most one code is true.
     */
    internal fun isButtonEnabled(button: Int) = when (button) {
        0 -> showBannerCookieSetting && bannerSettingButtonDisplayLink
        1 -> showBannerCookieSetting && !bannerSettingButtonDisplayLink
        else -> false
    }

    /**
     * Uses no instance state; ["a","b"] becomes a,b.
     */
    fun removeJsonSymbols(dpdDesc: String) =
        dpdDesc.replace("[", "").replace("]", "").replace("\"", "").replace("\\", "")

    /**
     * False when iABType is null or "" even if isIABEnabled is true.
     */
    val hasIABType: Boolean
        get() = isIABEnabled && !iABType.isNullOrEmpty()
}
