/*
 * Three toggle states, Grant, Deny and NoToggle, with an empty companion.
 */
package com.lansano.otpublishers.headless.UI.DataModels

enum class ToggleMode {

    Grant,

    Deny,

    NoToggle;

    companion object
}
