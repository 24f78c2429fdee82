package com.selviren.mobile.sdk.api.signin.model

import com.google.gson.annotations.SerializedName

/**
 * The token response of a completed sign-in, handed to the merchant in the `KlarnaSignInToken`
 * event. The ID token is a JWT whose claims the SDK has already checked.
 */
data class KlarnaSignInToken(
    @SerializedName("id_token")
    val idToken: String?,
    @SerializedName("token_type")
    val tokenType: String?,
    @SerializedName("scope")
    val scope: String?,
    @SerializedName("expires_in")
    val expiresIn: String?
)
