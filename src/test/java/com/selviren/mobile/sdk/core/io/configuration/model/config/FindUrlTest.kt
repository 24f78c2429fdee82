/*
 * Tests picking an asset URL from the parsed config by alternative, environment and region, and
 * the manager's fallback. Three initScript entries differ in one or two of those keys, and findUrl
 * returns the entry that matches all three or null. The same config persisted to disk then leaves
 * a manager with no component at its built-in URL.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.io.assets.base.KlarnaAssetName
import com.selviren.mobile.sdk.core.io.assets.manager.initscript.InitScriptManager
import com.selviren.mobile.sdk.core.io.assets.parser.ConfigParser
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FindUrlTest {

    /**
     * Builds one URL entry whose endpoint is an https host with path "/w".
     */
    private fun url(alternative: String, environment: String, region: String, host: String) =
        """{"alternative":"$alternative","environment":"$environment","region":"$region",
           "endpoint":{"protocol":"https","hostname":"$host","path":"/w"}}"""

    private val json = """{"configuration":{"assets":[{"name":"initScript","urls":[
        ${url("alternative1", "production", "eu", "eu.prod.example")},
        ${url("alternative1", "playground", "na", "na.play.example")},
        ${url("alternative2", "production", "eu", "alt.prod.example")}]}]}}"""

    @Test
    fun findUrlPicksByAlternativeEnvironmentAndRegionElseTheCallerFallsBack() {
        // Each !! fails the test at once if the parser dropped a level of the config.
        val urls = ConfigParser(null).parse(json)!!.configuration!!.assets!!.findUrls("initScript")!!.urls!!
        fun pick(endpoint: KlarnaResourceEndpoint, environment: KlarnaEnvironment, region: KlarnaRegion) =
            urls.findUrl(endpoint.alternative, environment.value, region.value)?.endpoint?.toUrlString()
        assertEquals("https://eu.prod.example/w", pick(KlarnaResourceEndpoint.ALTERNATIVE_1, KlarnaEnvironment.PRODUCTION, KlarnaRegion.EU))
        assertEquals("https://na.play.example/w", pick(KlarnaResourceEndpoint.ALTERNATIVE_1, KlarnaEnvironment.PLAYGROUND, KlarnaRegion.NA))
        // Only the alternative separates this entry from the first production EU entry.
        assertEquals("https://alt.prod.example/w", pick(KlarnaResourceEndpoint.ALTERNATIVE_2, KlarnaEnvironment.PRODUCTION, KlarnaRegion.EU))
        // There is no staging entry, and no other environment is used in its place.
        assertNull(pick(KlarnaResourceEndpoint.ALTERNATIVE_1, KlarnaEnvironment.STAGING, KlarnaRegion.EU))

        // The same persisted config, read by a manager with no component: nothing matches, so
        // the manager's built-in URL is used.
        val app = RuntimeEnvironment.getApplication()
        KlarnaMobileSDKCommon.application = app
        File(app.filesDir, KlarnaAssetName.Config.fileName).writeText(json)
        assertEquals(
            "https://cdn.payments.example/mobile-sdk/init-script/v1/init-script.js",
            InitScriptManager.getInstance(null).getResolveUrl()
        )
    }
}
