/*
 * Declares an empty class with no state and no methods of its own.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

class TextProperty
