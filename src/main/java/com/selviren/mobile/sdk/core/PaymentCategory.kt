/*
 * Holds four payment category strings as static Java fields, next to four empty deprecated static
 * functions whose annotations name the replacement category in KlarnaPaymentCategory.
 */
package com.selviren.mobile.sdk.core

import kotlin.ReplaceWith

object PaymentCategory {

    @JvmField
    val PAY_NOW = "pay_now"

    @JvmField
    val PAY_LATER = "pay_later"

    @JvmField
    val PAY_OVER_TIME = "pay_over_time"

    @JvmField
    val PAY_IN_PARTS = "pay_in_parts"

    /**
     * These bodies are empty; calling one does nothing, and only its ReplaceWith hint carries
     * meaning.
     */
    @JvmStatic
    @Deprecated(
        message = "Replaced by com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory",
        replaceWith = ReplaceWith("com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory.PAY_IN_PARTS")
    )
    fun deprecatedPayInParts() {}

    @JvmStatic
    @Deprecated(
        message = "Replaced by com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory",
        replaceWith = ReplaceWith("com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory.PAY_LATER")
    )
    fun deprecatedPayLater() {}

    @JvmStatic
    @Deprecated(
        message = "Replaced by com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory",
        replaceWith = ReplaceWith("com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory.PAY_NOW")
    )
    fun deprecatedPayNow() {}

    /**
     * The replacement named here is SLICE_IT, which has no matching string constant in this
     * object.
     */
    @JvmStatic
    @Deprecated(
        message = "Replaced by com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory",
        replaceWith = ReplaceWith("com.selviren.mobile.sdk.api.payments.KlarnaPaymentCategory.SLICE_IT")
    )
    fun deprecatedSliceIt() {}
}
