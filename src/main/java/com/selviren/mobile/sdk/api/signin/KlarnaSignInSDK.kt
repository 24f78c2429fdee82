package com.selviren.mobile.sdk.api.signin

import com.selviren.mobile.sdk.core.signin.SignInController

/**
 * Sign-in without a button of its own, run by the given [SignInController].
 */
class KlarnaSignInSDK internal constructor(
    internal val controller: SignInController?
)
