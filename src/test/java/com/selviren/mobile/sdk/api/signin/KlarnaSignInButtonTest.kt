/*
 * Drives the sign-in button's authorization-code flow with PKCE end to end. A click starts the
 * custom-tab activity for a result, with the authorization URL in its launch extra. The redirect's
 * state is checked, the code is exchanged at the token endpoint, and the ID token's nonce must
 * match the session before the token event reaches the handler. The refusal paths are invalid
 * parameters, a wrong state, a wrong nonce, a second tap during sign-in and a cancelled browser.
 * Network work runs off the main thread, so the helpers poll while running the main looper.
 */
package com.selviren.mobile.sdk.api.signin

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowSystemClock

/**
 * The test plays the identity provider (a mock web server on 127.0.0.1, listed as the sign-in
 * identity provider in the persisted config file) and the browser (it hands the redirect back as
 * the custom-tab activity's result).
 */
@RunWith(RobolectricTestRunner::class)
class KlarnaSignInButtonTest {

    /**
     * Its dispatcher is set and it is started in setUp; the discovery document and the config need
     * server.url and server.port, which exist only after start.
     */
    private val server = MockWebServer()
    /**
     * Used both as the discovery document's issuer and as the ID token's iss claim, so the two
     * agree.
     */
    private val issuer = "https://login.payments.example/eu/lp/idp"
    private val returnUrl = "merchant-app://signin/callback"
    /**
     * Seconds since the epoch plus one hour, used as the ID token's exp so the token has not
     * expired when checked.
     */
    private val expiry = System.currentTimeMillis() / 1000 + 3600
    private val events = mutableListOf<KlarnaProductEvent>()
    private val errors = mutableListOf<KlarnaMobileSDKError>()
    /**
     * Holds every request the dispatcher receives other than the discovery document, which means
     * the token requests.
     */
    private val tokenRequests = mutableListOf<RecordedRequest>()
    private lateinit var activity: FragmentActivity

    /** The nonce the identity provider puts into the ID token. */
    @Volatile
    private var tokenNonce: String? = null

    private val handler = object : KlarnaEventHandler {
        override fun onEvent(component: KlarnaComponent, event: KlarnaProductEvent) { events += event }
        override fun onError(component: KlarnaComponent, error: KlarnaMobileSDKError) { errors += error }
    }

    @Before
    fun setUp() {
        // Serves the discovery document at its well-known path and treats any other path as the
        // token endpoint, answering with an ID token that carries the current tokenNonce.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = if (request.path == "/idp/.well-known/openid-configuration") {
                MockResponse().setBody("""{"issuer":"$issuer","authorization_endpoint":"${server.url("/authorize")}","token_endpoint":"${server.url("/token")}"}""")
            } else {
                tokenRequests += request
                MockResponse().setBody("""{"id_token":"${idToken(tokenNonce)}","token_type":"Bearer","scope":"openid profile","expires_in":3600}""")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val app = RuntimeEnvironment.getApplication()
        // The signInIdentityProvider entry for production in the eu region points at the discovery
        // document on the server over http.
        File(app.filesDir, "config.json").writeText(
            """{"configuration":{"apis":[{"name":"signInIdentityProvider","urls":[{"alternative":"alternative1","environment":"production",
            "region":"eu","endpoint":{"protocol":"http","hostname":"127.0.0.1:${server.port}","path":"/idp/.well-known/openid-configuration"}}]}]}}"""
        )
        KlarnaMobileSDKCommon.application = app
        // The merchant's manifest gives the custom-tab activity an intent filter for its return URL.
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName(app, KlarnaCustomTabActivity::class.java),
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("merchant-app")
            }
        )
        // Built after the config and the intent filter exist.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.shutdown()
        KlarnaMobileSDKCommon.application = null
    }

    @Test
    fun clickSignsInWithPkceAndHandsTheMerchantTheToken() {
        val button = button("client-1", returnUrl)
        // Gives the started custom-tab intent and the authorization URL carried inside it.
        val (started, authorization) = click(button)
        // With its query removed, the URL must equal the authorization_endpoint from the discovery
        // document.
        assertEquals("${server.url("/authorize")}", authorization.buildUpon().clearQuery().build().toString())
        // The verifier is read from the controller's session, since only its S256 challenge
        // appears in the URL.
        val verifier = button.controller!!.getCurrentState()!!.sessionData!!.codeVerifier!!
        assertEquals("S256", authorization.getQueryParameter("code_challenge_method"))
        // The challenge must be the base64url SHA-256 of the verifier without padding, as
        // challengeOf computes it.
        assertEquals(challengeOf(verifier), authorization.getQueryParameter("code_challenge"))

        // The test's identity provider echoes the nonce from the authorization URL, so the token's
        // nonce matches the session's.
        tokenNonce = authorization.getQueryParameter("nonce")
        // The redirect carries the session's own state, so the SDK goes on to the token endpoint.
        redirect(started, "$returnUrl?code=code-1&state=${authorization.getQueryParameter("state")}")
        val tokenEvent = waitFor { events.firstOrNull { it.action == "KlarnaSignInToken" } }
        val form = tokenRequests.single().body.readUtf8()
        // The form body of the single token request carries the code from the redirect and the
        // verifier from the session.
        assertTrue(form, form.contains("code=code-1") && form.contains("code_verifier=$verifier"))
        // The params hold the token under the same key as the event's action, and its idToken is
        // exactly what the server returned.
        assertEquals(idToken(tokenNonce), (tokenEvent.params["KlarnaSignInToken"] as KlarnaSignInToken).idToken)
        assertEquals(listOf("KlarnaSignInUserTappedButton", "KlarnaSignInUserAuth", "KlarnaSignInToken"), events.map { it.action })
        assertTrue(errors.isEmpty())
    }

    @Test
    fun refusalsFailuresAndCancelReachTheMerchant() {
        // Invalid parameters: no client id, and a return URL the custom-tab activity doesn't take.
        val invalid = button(null, "other-app://callback")
        // Construction already reports both invalid parameters, the return URL first; other-app
        // has no intent filter on the custom-tab activity.
        assertEquals(listOf("KlarnaSignInErrorInvalidCustomTabsReturnUrl", "KlarnaSignInErrorInvalidClientID"), errors.map { it.name })
        errors.clear()
        // A click with invalid parameters reports only the client id error and starts no activity.
        invalid.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("KlarnaSignInErrorInvalidClientID", errors.single().name)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        errors.clear()

        // A redirect whose state is not the session's: no token is asked for.
        val button = button("client-1", returnUrl)
        // other-state differs from the session's state, so the flow stops before the token
        // endpoint.
        redirect(click(button).first, "$returnUrl?code=code-1&state=other-state")
        assertEquals("KlarnaSignInErrorSignInFailed", waitFor { errors.singleOrNull() }.name)
        assertTrue(tokenRequests.isEmpty())
        errors.clear()

        // An ID token whose nonce is not the session's.
        val (started, authorization) = click(button)
        // The server now puts other-nonce in the ID token, so the token request happens but the
        // token is rejected.
        tokenNonce = "other-nonce"
        redirect(started, "$returnUrl?code=code-1&state=${authorization.getQueryParameter("state")}")
        assertEquals("KlarnaSignInErrorSignInFailed", waitFor { errors.singleOrNull() }.name)
        // Exactly one token request, since the earlier wrong-state case stopped before making any.
        assertEquals(1, tokenRequests.size)

        errors.clear()

        // A second tap, before the main thread has run, is refused while the first one signs in.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // This tap starts the sign-in. The tap inside click comes 2 seconds later, clears the
        // double-tap guard, and is the one refused.
        button.performClick()
        // The intent click returns is the one the earlier tap's sign-in started, hence the name
        // first.
        val first = click(button).first
        assertEquals("KlarnaSignInErrorAlreadyInProgress", waitFor { errors.singleOrNull() }.name)

        // The user closes the browser.
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_CANCELED, Intent())
        // RESULT_CANCELED with an empty intent ends in the user-cancelled event and no token
        // event.
        waitFor { events.lastOrNull()?.takeIf { it.action == "KlarnaSignInUserCancelled" } }
        assertTrue(events.none { it.action == "KlarnaSignInToken" })
    }

    @Test
    fun buttonPutBackOnScreenShowsTheSignInInProgress() {
        val button = button("client-1", returnUrl)
        val screen = FrameLayout(activity).also { activity.setContentView(it) }
        // The button is detached and reattached before the click, and the loading indicator must
        // still follow the sign-in state afterwards.
        screen.addView(button)
        screen.removeView(button)
        screen.addView(button)
        click(button)
        // The indicator is visible while the custom tab is open and the sign-in is unfinished.
        assertEquals(View.VISIBLE, button.findViewById<ProgressBar>(R.id.sign_in_loading_klarna_inapp_sdk)!!.visibility)
    }

    private fun button(clientId: String?, returnURL: String): KlarnaSignInButton {
        // Idles the main looper so that errors posted by the constructor have reached the handler
        // by the time button returns.
        val button = KlarnaSignInButton(activity, clientId = clientId, scope = "profile", market = "SE", eventHandler = handler, returnURL = returnURL)
        shadowOf(Looper.getMainLooper()).idle()
        return button
    }

    /** Clicks the button; gives the custom-tab activity it starts and the URL that one opens. */
    private fun click(button: KlarnaSignInButton): Pair<IntentForResult, Uri> {
        // Past the button's guard against double taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        button.performClick()
        assertEquals("KlarnaSignInUserTappedButton", events.last().action)
        // The activity starts only after work off the main thread, so it is polled for.
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(KlarnaCustomTabActivity::class.java.name, started.intent.component?.className)
        // The authorization URL is the data of the intent the custom-tab activity will start,
        // taken from its launch-intent extra.
        return started to started.intent.getParcelableExtra<Intent>(KlarnaCustomTabActivity.KEY_LAUNCH_INTENT)!!.data!!
    }

    /** Plays the browser coming back to the return URL. */
    private fun redirect(started: IntentForResult, url: String) {
        // Delivers the result as the custom-tab activity returns it, RESULT_OK with the redirect
        // URL as data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Runs the main looper until [value] gives something; the network runs on other threads. */
    private fun <T> waitFor(value: () -> T?): T {
        // Runs the main looper before each read and polls every 20 ms; after 10 seconds check
        // throws IllegalStateException with timed out.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * The 32-byte SHA-256 digest encodes to 43 base64url characters without padding, whatever the
     * verifier's length.
     */
    private fun challengeOf(verifier: String): String =
        base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    /**
     * Builds a three-part, dot-separated token in which only the middle part, the base64url JSON
     * claims, varies; a null nonce is written as the text null in quotes.
     */
    private fun idToken(nonce: String?): String =
        "e30." + base64Url("""{"iss":"$issuer","aud":"client-1","exp":$expiry,"nonce":"$nonce"}""".toByteArray()) + ".c2ln"

    /**
     * URL-safe alphabet with no padding and no line breaks, which keeps the challenge and token
     * parts free of +, / and = characters.
     */
    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
