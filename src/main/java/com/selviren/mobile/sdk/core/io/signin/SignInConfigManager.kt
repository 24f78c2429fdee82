package com.selviren.mobile.sdk.core.io.signin

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.core.analytics.Analytics
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInIdTokenPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInIdpConfigurationPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInTokenExchangeRequestPayload
import com.selviren.mobile.sdk.core.analytics.model.payload.signin.SignInTokenExchangeResponsePayload
import com.selviren.mobile.sdk.core.di.Dispatchers
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.createErrorEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.io.common.NetworkErrorResponse
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.signin.model.SignInConfiguration
import com.selviren.mobile.sdk.core.io.signin.model.SignInIdToken
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.signin.SignInSessionData
import com.selviren.mobile.sdk.core.util.ParserUtil
import com.selviren.mobile.sdk.core.util.TimeUtil
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.await
import com.selviren.mobile.sdk.core.util.platform.decodeBase64
import com.selviren.mobile.sdk.core.util.removeTrailingChar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal class SignInConfigManager(
    parentComponent: SdkComponent?
) : SdkComponent {

    /**
     * The parent is held weakly, so the manager never keeps its parent component alive. Lookups
     * through it such as klarnaComponent can yield null, and then defaults are used.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * The OkHttpClient used to perform network requests. It is created on first use, preferring
     * the network manager's shared client and building one only when none is available.
     */
    val okHttpClient: OkHttpClient by lazy { networkManager?.client() ?: NetworkManager.client(this) }

    /**
     * Data class to hold the configuration state.
     */
    data class SignInConfigurationState(
        val value: SignInConfiguration,
        val environment: KlarnaEnvironment,
        val region: KlarnaRegion,
        val resourceEndpoint: KlarnaResourceEndpoint
    ) {
        fun matches(
            environment: KlarnaEnvironment,
            region: KlarnaRegion,
            resourceEndpoint: KlarnaResourceEndpoint,
        ): Boolean {
            // All three values must match; the configuration itself is not compared.
            return this.environment == environment && this.region == region && this.resourceEndpoint == resourceEndpoint
        }
    }

    /**
     * The last fetched configuration together with the environment, region and resource endpoint it was fetched for.
     */
    var configurationState: SignInConfigurationState? = null
        /**
         * Each read and write is atomic on its own. The check in fetchConfiguration and the later
         * store are separate steps, though, so concurrent calls may both fetch, and the last write
         * wins.
         */
        @Synchronized get
        @Synchronized set

    /**
     * Provides the default configuration URL for sign-in based on the current environment.
     *
     * This function determines the appropriate URL to fetch the IDP configuration.
     * The URL returned is based on the environment set in the SDK component:
     * - Returns the playground URL if the environment is `KlarnaEnvironment.PLAYGROUND`.
     * - Returns the staging URL if the environment is `KlarnaEnvironment.STAGING`.
     * - Returns the production URL if the environment is not matched to either playground or staging.
     *
     * @return A string containing the configuration URL for the sign-in process based on the current environment.
     */
    private fun getDefaultConfigurationUrl(): String {
        val environment = klarnaComponent?.environment ?: KlarnaEnvironment.default
        return when (environment) {
            KlarnaEnvironment.PLAYGROUND -> "https://login.playground.payments.example/eu/lp/idp/.well-known/openid-configuration"
            KlarnaEnvironment.STAGING -> "https://login.nonprod.payments-staging.example/eu/lp/idp/.well-known/openid-configuration"
            else -> "https://login.payments.example/eu/lp/idp/.well-known/openid-configuration"
        }
    }

    /**
     * Returns the cached IDP configuration when it was fetched for the current environment, region and
     * resource endpoint; otherwise fetches it from the configured endpoint, or falls back to the default URL.
     * @return The IDP configuration object.
     */
    suspend fun fetchConfiguration(): SignInConfiguration? {
        // Each missing component value falls back to its default, so the cache key is always fully
        // populated.
        val environment = klarnaComponent?.environment ?: KlarnaEnvironment.default
        val region = klarnaComponent?.region ?: KlarnaRegion.default
        val resourceEndpoint = klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default
        // The cache is reused only when environment, region and resource endpoint all match the
        // values it was fetched for. Changing any one of them forces a new fetch.
        configurationState?.let { cachedConfig ->
            if (cachedConfig.matches(environment, region, resourceEndpoint)) {
                sendAnalyticsEvent(
                    createAnalyticsEvent(Analytics.Event.SIGN_IN_USING_CACHED_IDP_CONFIGURATION).withPayload(
                        SignInIdpConfigurationPayload.ofConfiguration(null, cachedConfig.value)
                    )
                )
                return cachedConfig.value
            }
        }

        val endpoint = getIdpEndpointUrl(
            environment = environment,
            region = region,
            resourceEndpoint = resourceEndpoint,
        )
        // The default URL depends only on the environment. This covers DEMO, which takes the
        // production URL through the else branch.
        val configurationUrl: String = endpoint ?: getDefaultConfigurationUrl()
        var remoteConfiguration: SignInConfiguration? = null
        withContext(Dispatchers.io()) {
            try {
                sendAnalyticsEvent(
                    createAnalyticsEvent(Analytics.Event.SIGN_IN_FETCHING_IDP_CONFIGURATION).withPayload(
                        SignInIdpConfigurationPayload.ofConfigurationEndpoint(configurationUrl)
                    )
                )
                val request = Request.Builder()
                    .get()
                    .url(configurationUrl)
                    .build()
                val call = okHttpClient.newCall(request)
                val response = call.await()
                // The body is read once, before the status check, because a response body can be
                // consumed only once and both branches need it.
                val responseBody = response.body?.string()

                // isSuccessful accepts any 2xx status, but only 200 is parsed. For example, a 204
                // goes to the error branch and is reported.
                if (response.isSuccessful && response.code == 200) {
                    if (responseBody.isNullOrEmpty()) {
                        reportError(
                            "signInFetchIDPConfigurationEmptyResponseError", "Failed to fetch IDP configuration " +
                                    "from endpoint. Error: Response body is null or empty. Response message: ${response.message}"
                        )
                        // Leaving early keeps remoteConfiguration null, so nothing is cached and
                        // the caller gets null.
                        return@withContext
                    }
                    remoteConfiguration = try {
                        ParserUtil.gson.fromJson(responseBody, SignInConfiguration::class.java)
                    } catch (e: Throwable) {
                        reportError(
                            "signInParseIDPConfigurationResponseError",
                            "Failed to fetch IDP configuration response. Error: Caught exception with message: ${e.message}"
                        )
                        null
                    }
                    // This event is sent even when parsing failed, in which case it carries a null
                    // configuration.
                    sendAnalyticsEvent(
                        createAnalyticsEvent(Analytics.Event.SIGN_IN_FETCHED_IDP_CONFIGURATION).withPayload(
                            SignInIdpConfigurationPayload.ofConfiguration(configurationUrl, remoteConfiguration)
                        )
                    )
                } else {
                    val networkErrorResponse = try {
                        ParserUtil.gson.fromJson(responseBody, NetworkErrorResponse::class.java)
                    } catch (e: Throwable) {
                        ParserUtil.logError("Failed to deserialize object from string with Gson: ${e.message}")
                        null
                    }
                    // When the error body is missing or lacks a message, the status line is used
                    // instead, such as "404 Not Found".
                    val errorMessage = networkErrorResponse?.errorMessage ?: "${response.code} ${response.message}"
                    reportError(
                        "signInFetchIDPConfigurationResponseError", "Failed to fetch IDP configuration " +
                                "from endpoint. Error: $errorMessage"
                    )
                }
            } catch (e: CancellationException) {
                logDebug("Fetching IDP configuration is cancelled")
            } catch (e: Throwable) {
                reportError(
                    "signInFetchIDPConfigurationExceptionError", "Failed to fetch IDP configuration " +
                            "from endpoint $configurationUrl. Error: Caught exception with message: ${e.message ?: "Unknown error"}"
                )
            }

        }

        // Only a successfully parsed configuration is cached. Failures leave the previous state
        // untouched, so the next call fetches again.
        remoteConfiguration?.let {
            configurationState = SignInConfigurationState(it, environment, region, resourceEndpoint)
        }

        return remoteConfiguration
    }

    /**
     * Exchanges the authorization code received during sign-in for tokens.
     *
     * @param authorizationCode The authorization code received from the authorization server.
     * @param sessionData The sign-in state data, including client ID and code verifier, used for the token exchange request.
     * @param onResult The callback to be invoked with the token received from the token exchange.
     * @param onError The callback to be invoked with the error when the token exchange fails.
     */
    suspend fun exchangeToken(
        authorizationCode: String,
        sessionData: SignInSessionData?,
        onResult: (KlarnaSignInToken) -> Unit,
        onError: (KlarnaSignInError) -> Unit
    ) {
        val redirectURI = klarnaComponent?.returnURL
        sendAnalyticsEvent(
            createAnalyticsEvent(Analytics.Event.SIGN_IN_TOKEN_EXCHANGE_REQUEST).withPayload(
                SignInTokenExchangeRequestPayload("authorization_code", redirectURI)
            )
        )
        // The issuer and token endpoint come from the cached configuration, so fetchConfiguration
        // must have succeeded for the current setup first. The checks below run in a fixed order,
        // and the first failure calls onError once and returns without any network call.
        val issuerFromConfig = configurationState?.value?.issuer
        if (issuerFromConfig == null) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Couldn't get the issuer value from IDP."
            reportError("signInReadIssuerEndpointError", errorMessage)
            onError(createSignInError(null))
            return
        }

        // remove the trailing slash from the endpoint
        val normalizedIssuer = issuerFromConfig.removeTrailingChar('/')
        val issuerEndpoints = getEndpointUrls()
        if (!issuerEndpoints.contains(normalizedIssuer)) {
            val errorMessage =
                "Failed to exchange authorization token. Error: The issuer value in IDP configuration $normalizedIssuer did not match."
            reportError("signInTokenExchangeIssuerValidationError", errorMessage)
            onError(createSignInError("Could not validate the issuer during configuration. You may need to update the SDK."))
            return
        }

        if (redirectURI == null) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Missing redirect URI value."
            reportError("signInTokenExchangeMissingRedirectUriError", errorMessage)
            onError(createSignInError(null))
            return
        }
        val clientID = sessionData?.clientId
        if (clientID == null) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Missing client ID value."
            reportError("signInTokenExchangeMissingClientIdError", errorMessage)
            onError(createSignInError(null))
            return
        }
        val url = configurationState?.value?.tokenEndpoint
        if (url == null) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Couldn't read the exchange token endpoint from configuration."
            reportError("signInReadExchangeTokenEndpointError", errorMessage)
            onError(createSignInError(null))
            return
        }
        val codeVerifier = sessionData?.codeVerifier
        if (codeVerifier == null) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Missing code verifier value."
            reportError("signInTokenExchangeMissingCodeVerifierError", errorMessage)
            onError(createSignInError(null))
            return
        }
        withContext(Dispatchers.io()) {
            exchangeTokenRequest(authorizationCode, codeVerifier, redirectURI, clientID, "authorization_code", url, onError, onResult)
        }
    }

    /**
     * Validates the token response of a sign-in process against the given session data.
     *
     * @param tokenResponse The [KlarnaSignInToken] object containing the token response to validate.
     * @param sessionData The [SignInSessionData] object containing session data relevant for token validation.
     * @return A [KlarnaSignInError] object if validation fails due to invalid state or other issues.
     */
    fun validateTokenResponse(
        tokenResponse: KlarnaSignInToken,
        sessionData: SignInSessionData?
    ): KlarnaSignInError? {
        // Any failure to read or decode the ID token ends validation with the generic error before
        // any claim is checked.
        val token: SignInIdToken = try {
            val idToken = tokenResponse.idToken
            if (idToken.isNullOrBlank()) {
                throw Exception("JWT value was null or blank.")
            }
            // A JWT must split into exactly three dot-separated parts, with the claims in the
            // middle one. Two parts or four parts both fail here.
            val parts = idToken.split('.')
            if (parts.size != 3) {
                throw Exception("Invalid JWT value. Should have 3 parts but had ${parts.size}.")
            }
            // The payload is the second, encoded part of the JWT
            parts[1].decodeBase64()?.let { ParserUtil.gson.fromJson(it, SignInIdToken::class.java) }
                ?: throw Exception("Invalid JWT value. Failed to decode the payload part.")
        } catch (e: Throwable) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Caught exception while parsing the token response with message: ${e.message}"
            reportError("signInTokenExchangeParseResponseError", errorMessage)
            return createSignInError(null)
        }

        try {
            val currentTime = TimeUtil.currentTime()
            val tokenExpiresIn = token.expiresIn
            // A null expiresIn falls back to -1, so a missing expiry counts as expired, as does an
            // expiry equal to the current time. Expiry is only reported here; validation carries
            // on and this check alone never returns an error.
            val isExpired = (tokenExpiresIn?.compareTo(currentTime) ?: -1) <= 0
            if (isExpired) {
                val errorMessage =
                    "Token seems to be expired. Current time: $currentTime, token expiry: $tokenExpiresIn, token auth time: ${token.authTime}"
                reportError("signInTokenExchangeExpiryDateValidationError", errorMessage)
            }

            // Nonce
            val nonce = sessionData?.nonce
            val idTokenNonce = token.nonce
            // Kotlin != compares nullable values, so a missing session nonce and a missing token
            // nonce count as matching, while a value present on only one side fails.
            if (nonce != idTokenNonce) {
                val errorMessage =
                    "Failed to exchange authorization token. Error: Nonce value is different than expected. Request nonce: $nonce, response nonce: $idTokenNonce."
                reportError("signInTokenExchangeNonceValidationError", errorMessage)
                return createSignInError(null)
            }

            // Audience
            val clientID = sessionData?.clientId
            val audience = token.audience
            if (audience is List<*>) {
                // Each list element is turned into a string before comparing, so a null element
                // becomes "null". A null client ID never matches because the list holds only
                // non-null strings.
                val audList = audience.map { it.toString() }
                val containsAud = audList.contains(clientID)
                if (!containsAud) {
                    val errorMessage =
                        "Failed to exchange authorization token. Error: Audience value does not contain the client ID. Client ID: $clientID, audience: $audience."
                    reportError("signInTokenExchangeAudienceValidationError", errorMessage)
                    return createSignInError(null)
                }
            } else if (audience is String) {
                // A single-string audience must equal the client ID exactly; any other JSON shape,
                // including a missing aud, falls through to the parse error below.
                val containsAud = audience == clientID
                if (!containsAud) {
                    val errorMessage =
                        "Failed to exchange authorization token. Error: Audience value is not equal to the client ID. Client ID: $clientID, audience: $audience."
                    reportError("signInTokenExchangeAudienceValidationError", errorMessage)
                    return createSignInError(null)
                }
            } else {
                val errorMessage =
                    "Failed to exchange authorization token. Error: Couldn't parse the audience value. Audience: $audience."
                reportError("signInTokenExchangeAudienceResponseError", errorMessage)
                return createSignInError(null)
            }

            // Issuer
            val issuer = token.issuer
            val expectedIssuer = configurationState?.value?.issuer
            // The token issuer must equal the cached configuration issuer exactly, including any
            // trailing slash. Unlike exchangeToken, nothing is normalized here, and a null on
            // either side fails.
            val issuerIsValid = expectedIssuer != null && issuer != null && issuer == expectedIssuer
            if (!issuerIsValid) {
                val errorMessage =
                    "Failed to exchange authorization token. Error: Issuer value is different than expected. Token issuer: $issuer, expected issuer: $expectedIssuer."
                reportError("signInTokenExchangeIssuerValidationError", errorMessage)
                return createSignInError(null)
            }

            sendAnalyticsEvent(
                createAnalyticsEvent(Analytics.Event.SIGN_IN_TOKEN_EXCHANGE_VALIDATED)
                    .withPayload(SignInTokenExchangeResponsePayload.fromToken(tokenResponse))
                    .withPayload(SignInIdTokenPayload.fromIdToken(token))
            )
        } catch (e: Throwable) {
            val errorMessage =
                "Failed to exchange authorization token. Error: Caught exception while validating the ID token with message: ${e.message}."
            reportError("signInTokenExchangeValidationExceptionError", errorMessage)
            return createSignInError(null)
        }
        return null
    }

    /**
     * Function to retrieve the IDP endpoint URL based on the environment, region, and resource endpoint.
     * @param environment The environment to get the IDP endpoint for.
     * @param region The region to get the IDP endpoint for.
     * @param resourceEndpoint The resource endpoint to get the IDP endpoint for.
     * @return The IDP endpoint URL or null if it cannot be found.
     */
    fun getIdpEndpointUrl(
        environment: KlarnaEnvironment,
        region: KlarnaRegion,
        resourceEndpoint: KlarnaResourceEndpoint
    ): String? {
        // DEMO has no config lookup and reports no error; the caller then falls back to the
        // default URL.
        if (environment == KlarnaEnvironment.DEMO) return null
        val configFile: ConfigFile? = configManager?.getAsset()
        val configApis = configFile?.configuration?.apis
        val urlName = ConfigConstants.UrlNames.APIs.KlarnaSignInIdentityProvider
        val config = configApis?.findUrls(urlName)
        // The lookup keys are resourceEndpoint.alternative, environment.value and region.value, in
        // that order.
        val urlEndpointData = config?.urls?.findUrl(
            resourceEndpoint.alternative,
            environment.value,
            region.value
        )
        val idpEndpoint = urlEndpointData?.endpoint?.toUrlString()
        if (idpEndpoint == null) {
            val errorMessage = buildString {
                append("Failed to read IDP endpoint from config file using resourceEndpoint: ")
                append("${resourceEndpoint.name}, environment: ${environment.name}, region: ${region.value}")
            }
            // A missing endpoint is reported, but fetchConfiguration still proceeds with the
            // default URL.
            reportError("signInReadIDPEndpointError", errorMessage)
        }
        return idpEndpoint
    }

    /**
     * The protocols accepted for the issuer.
     */
    private val protocols = listOf(
        "https",
    )

    /**
     * The hostnames accepted for the issuer.
     */
    private val hosts = listOf(
        "login.playground.payments.example",
        "login.nonprod.payments-staging.example",
        "login.payments.example",
        "app.payments.example",
    )

    /**
     * The paths accepted for the issuer.
     */
    private val paths = listOf(
        "",
        "/eu/lp/idp",
        "/na/lp/idp",
        "/ap/lp/idp",
    )

    /**
     * Every combination of protocol, hostname and path accepted for the issuer.
     */
    private val endpointUrls = buildList {
        for (protocol in protocols) {
            for (hostname in hosts) {
                this.addAll(paths.map { path -> EndPointUrl(protocol, hostname, path).toUrlString() })
            }
        }
    }

    /**
     * Returns the endpoint URLs accepted for the issuer.
     */
    fun getEndpointUrls() : List<String> {
        return endpointUrls
    }

    /**
     * Reports an error by logging it and sending an error analytics event.
     *
     * @param name The name of the error event.
     * @param message The error message to be logged and included in the analytics event.
     */
    fun reportError(name: String, message: String) {
        logAndTrackError(name, message)
    }

    /**
     * Logs an error message to the logger and sends an error analytics event.
     *
     * @param name The name of the error event.
     * @param errorMessage The error message to be logged and included in the analytics event.
     */
    private fun logAndTrackError(name: String, errorMessage: String) {
        // Each error is both logged and sent as an analytics event under the same name.
        logError("$name: $errorMessage")
        sendAnalyticsEvent(createErrorEvent(name, errorMessage))
    }

    /**
     * Creates a KlarnaSignInError object with the specified error message.
     *
     * @param errorMessage The error message to include in the KlarnaSignInError, or null for the default message.
     * @return A KlarnaSignInError object with the specified error message.
     */
    fun createSignInError(errorMessage: String? = null): KlarnaSignInError {
        // Every error carries the same name and the same true flag. A null message becomes
        // "Sign-in failed.", and the session id is null when there is no analytics manager.
        return KlarnaSignInError(
            "KlarnaSignInErrorSignInFailed",
            errorMessage ?: "Sign-in failed.",
            true,
            analyticsManager?.sessionId,
        )
    }
}
