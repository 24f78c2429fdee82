/*
 * Four toggle states: ToggleMode's three plus AlwaysActive.
 */
package com.lansano.otpublishers.headless.UI.DataModels

enum class ExtendedToggleMode {

    Grant,

    Deny,

    NoToggle,

    AlwaysActive;

    companion object
}
