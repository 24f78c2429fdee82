/*
 * Bundles the colors, titles, labels and property objects for a vendor list screen into one
 * immutable value, with no behavior beyond the generated data class members.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.ConfirmChoiceProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PageHeaderTitleProperty
import com.lansano.otpublishers.headless.UI.UIProperty.SearchBarProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.VendorListUIProperty

/**
 * Every color and the IAB, Google and consent titles may be null, so readers must handle absence.
 * The list, confirm-choice, title, search bar, header and allow-all properties are non-null, and
 * otPCUIProperty is the only nullable property object. isGeneralVendorToggleEnabled is the single
 * flag here.
 */
data class VendorListData(
    val pcBackgroundColor: String?,
    val vendorListUIProperty: VendorListUIProperty,
    val filterOnColor: String?,
    val filterOffColor: String?,
    val dividerColor: String?,
    val toggleTrackColor: String?,
    val toggleThumbOnColor: String?,
    val toggleThumbOffColor: String?,
    val confirmMyChoiceProperty: ConfirmChoiceProperty,
    val pcButtonTextColor: String?,
    val vlTitleTextProperty: TextProperty,
    val pcTextColor: String?,
    val isGeneralVendorToggleEnabled: Boolean,
    val searchBarProperty: SearchBarProperty,
    val iabVendorsTitle: String?,
    val googleVendorsTitle: String?,
    val consentLabel: String?,
    val backButtonColor: String?,
    val pcButtonColor: String?,
    val vlPageHeaderTitle: PageHeaderTitleProperty,
    val allowAllToggleTextProperty: TextProperty,
    val otPCUIProperty: PCUIProperty?,
    val rightChevronColor: String?
)
